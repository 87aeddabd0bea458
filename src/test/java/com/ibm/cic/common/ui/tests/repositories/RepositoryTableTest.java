/*
 * Builds a RepositoryTable over a location list and maps owned by the caller, in a shell of its
 * own. It checks that row checks and button clicks edit those collections, report each change as a
 * property event and, for checked rows, reach the default group. A second test points secure
 * storage at a file of its own, as StoragePreferencePageTest does, to see Clear Credentials empty
 * it. RepositoryPathResolver is checked for existing, newly created and remote locations, and for
 * how it reports errors with and without dialogs. Fixtures and cleanup come from
 * AddRepositoryDialogTest.
 */
package com.ibm.cic.common.ui.tests.repositories;

import static com.ibm.cic.common.ui.tests.UiTest.button;
import static com.ibm.cic.common.ui.tests.UiTest.click;
import static com.ibm.cic.common.ui.tests.UiTest.whileOpen;
import static com.ibm.cic.common.ui.tests.repositories.AddRepositoryDialogTest.clickInto;
import static com.ibm.cic.common.ui.tests.repositories.AddRepositoryDialogTest.inGroup;
import static com.ibm.cic.common.ui.tests.repositories.AddRepositoryDialogTest.folder;
import static com.ibm.cic.common.ui.tests.repositories.AddRepositoryDialogTest.location;
import static com.ibm.cic.common.ui.tests.repositories.AddRepositoryDialogTest.remove;
import static com.ibm.cic.common.ui.tests.repositories.AddRepositoryDialogTest.repo;
import static com.ibm.cic.common.ui.tests.repositories.AddRepositoryDialogTest.serve;
import static com.ibm.cic.common.ui.tests.repositories.AddRepositoryDialogTest.shell;
import static com.ibm.cic.common.ui.tests.repositories.AddRepositoryDialogTest.texts;
import static com.ibm.cic.common.ui.tests.repositories.AddRepositoryDialogTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialStore;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.RepositoryPathResolver;
import com.ibm.cic.common.ui.internal.viewers.RepositoryTable;
import com.ibm.cic.common.ui.tests.UiTest;
import com.ibm.cic.common.ui.tests.preferences.StoragePreferencePageTest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.internal.security.storage.SecurePreferencesMapper;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Test;

/** RepositoryTable and RepositoryPathResolver against the default repository group. */
public class RepositoryTableTest {
	@After
	public void cleanUp() {
		AddRepositoryDialogTest.clean();
	}

	/** Checks or unchecks the row as a click on its box does; the dialog it opens goes to the driver. */
	static void check(Table table, int row, boolean on, Consumer<Shell> driver) {
		TableItem item = table.getItem(row);
		// Setting the item's state and then sending a Selection event with detail CHECK reproduces
		// a click on the box. The driver form is needed when the change opens a message.
		item.setChecked(on);
		Event e = new Event();
		e.detail = SWT.CHECK;
		e.item = item;
		if (driver == null)
			table.notifyListeners(SWT.Selection, e);
		else
			whileOpen(() -> {
				table.notifyListeners(SWT.Selection, e);
				return null;
			}, driver);
	}

	static Consumer<Shell> expect(String text) {
		return d -> {
			// The whole text is the failure message, so a mismatch shows what the dialog said.
			assertTrue(texts(d), texts(d).contains(text));
			click(button(d, "OK"));
		};
	}

	static boolean icon(Table table, int row, ImageDescriptor image) {
		// This is an identity check, so it holds only if the label provider returns the same image
		// for the same descriptor each time.
		return table.getItem(row).getImage(1) == CicCommonUiPlugin.getDefault().getLabelProvider().get(image);
	}

	@Test
	public void tableEditsTheListsAndTheGroup() throws IOException {
		String a = repo("Welcome").getPath(), b = folder().getPath(), c = repo(null).getPath(), d = repo(null).getPath();
		List<String> locs = new ArrayList<>(Arrays.asList(a, b));
		// The table writes into these maps by location: props holds the settings, open the check
		// state, and status the connection result as text.
		Map<String, Object> props = new HashMap<>(), open = new HashMap<>(), status = new HashMap<>();
		for (String loc : locs) {
			props.put(loc, new ArrayList<>());
			open.put(loc, Boolean.FALSE);
		}
		List<String> events = new ArrayList<>();
		RepositoryTable rt = new RepositoryTable(locs, props, open, status, 0, 0);
		rt.addPropertyChangeListener(e -> events.add(e.getProperty()));
		Shell shell = new Shell(shell());
		shell.setLayout(new GridLayout());
		try {
			rt.createControl(shell, false, null, 1);
			shell.open();
			Table table = rt.getTable();
			assertFalse(button(shell, "Test Connections").isEnabled());
			assertFalse(button(shell, "Clear Credentials").isEnabled());
			// Checking a row opens its repository. a shows its message, b shows that it holds no
			// repository, and the icons and status values follow.
			check(table, 0, true, expect("Welcome"));
			check(table, 1, true, expect("does not hold a repository"));
			assertTrue(icon(table, 0, CommonImages.REP_UP) && icon(table, 1, CommonImages.REP_DOWN));
			assertEquals(Arrays.asList("true", "false"), Arrays.asList(status.get(a), status.get(b)));
			clickInto(button(shell, "Add Repository..."), s -> {
				location(s).setText(c);
				click(button(s, "OK"));
			});
			// Edit replaces the row just added: c appears nowhere in the list checked below, and d
			// does.
			clickInto(button(shell, "Edit Repository..."), s -> {
				location(s).setText(d);
				click(button(s, "OK"));
			});
			// d is at index 2. Up, Up, Down, Down, Up moves it 2→1→0→1→2→1, giving a, d, b, and
			// each move must leave exactly one row selected.
			table.setSelection(2);
			for (String move : new String[] { "Move Up", "Move Up", "Move Down", "Move Down", "Move Up" }) {
				click(button(shell, move));
				assertEquals(1, table.getSelectionCount());
			}
			assertEquals(Arrays.asList(a, d, b), locs);
			table.setSelection(2);
			click(button(shell, "Remove Repository"));
			assertEquals(Arrays.asList(a, d), locs);
			// An added repository is opened straight away: open holds TRUE for d, and the event
			// list has an OpenOrCloseRepository right after AddRepository.
			assertEquals(Boolean.TRUE, open.get(d));
			// The edit is reported as ChangeSpecialSettings.
			assertEquals(Arrays.asList("OpenOrCloseRepository", "OpenOrCloseRepository", "AddRepository", "OpenOrCloseRepository",
					"ChangeSpecialSettings", "MoveUp", "MoveUp", "MoveDown", "MoveDown", "MoveUp", "RemoveRepository"), events);
			clickInto(button(shell, "Test Connections"), expect(Messages.TestConnectionResultDlg_connected));
			// Unchecking opens no dialog, so no driver is given.
			check(table, 0, false, null);
			// d is taken out of the group first, so finding it afterwards shows that
			// addRepositoriesToGroup put it back, while the unchecked a stays out.
			remove(d);
			rt.addRepositoriesToGroup(new NullProgressMonitor());
			assertNull(inGroup(a));
			assertNotNull(inGroup(d));
			// loadSettings gives one entry per pair. Keeping the first two entries and joining
			// them gives the string back without the password. A Remote type on its own still
			// loads as three entries.
			assertEquals("Type=Remote,user=u", rt.constructSettings(rt.loadSettings("Type=Remote,user=u,password=").subList(0, 2)));
			assertEquals(3, rt.loadSettings("Type=Remote").size());
		} finally {
			rt.dispose();
			shell.dispose();
		}
	}

	/** On a secure storage file of the test's own, as StoragePreferencePageTest keeps it. */
	@Test
	public void clearCredentialsEmptiesTheSecureStorage() throws Exception {
		File dir = UiTest.tempDir("storage"), storage = new File(dir, "secure_storage");
		// Points the default secure storage at this test's own file. The finally block restores
		// the original arguments and deletes the folder.
		StoragePreferencePageTest.commandLine("-eclipse.keyring", storage.getPath());
		String a = repo(null).getPath();
		Map<String, Object> props = new HashMap<>(), open = new HashMap<>();
		props.put(a, new ArrayList<>());
		open.put(a, Boolean.FALSE);
		RepositoryTable rt = new RepositoryTable(new ArrayList<>(Arrays.asList(a)), props, open, new HashMap<>(), 0, 0);
		Shell shell = new Shell(shell());
		shell.setLayout(new GridLayout());
		try {
			// The credential is saved before createControl, so the table finds it and enables
			// Clear Credentials.
			CredentialStore.INSTANCE.save(new CredentialInfo(a, "u", "p", null, true));
			rt.createControl(shell, false, null, 1);
			shell.open();
			Button clear = button(shell, "Clear Credentials");
			assertTrue(clear.isEnabled());
			clickInto(clear, expect(com.ibm.cic.common.core.sharedUI.Messages.ClearCredentialDlgMsg));
			assertFalse(clear.isEnabled());
			// Dropping the cached default storage makes the next get read the file again, so the
			// null shows the credential is gone from disk and not only from memory.
			SecurePreferencesMapper.clearDefault();
			assertNull("gone from the file", CredentialStore.INSTANCE.get(a));
		} finally {
			rt.dispose();
			shell.dispose();
			StoragePreferencePageTest.commandLine();
			for (File file : dir.listFiles())
				file.delete();
			dir.delete();
		}
	}

	@Test
	public void resolverGivesExistingNewAndRemoteRepositories() throws IOException {
		File existing = repo(null), fresh = new File(folder(), "new/rep");
		HttpServer server = serve(repo(null), new String[1]);
		RepositoryPathResolver resolver = new RepositoryPathResolver(shell());
		try {
			// With both flags false, an existing repository is returned as it is, and wasCreated
			// stays false.
			assertEquals(existing.getPath(), resolver.getRepository(existing.getPath(), "Existing", false, false).getLocationStr());
			assertFalse(resolver.wasCreated());
			// For a missing folder with creation allowed, the resolver asks first. Yes creates the
			// folder with its repository.config and registers it, and the returned object is the
			// one the group holds.
			IRepository created = whileOpen(() -> resolver.getRepository(fresh.getPath(), "New", true, false),
					q -> click(button(q, "Yes")));
			assertTrue(resolver.wasCreated() && new File(fresh, "repository.config").isFile());
			assertTrue(created == inGroup(fresh.getPath()));
			assertTrue(resolver.getRepository(url(server), "Remote", false, true) == inGroup(url(server)));
		} finally {
			// fresh and the URL are not in made, so clean would leave them in the group; they are
			// removed here.
			server.stop(0);
			remove(fresh.getPath());
			remove(url(server));
		}
	}

	@Test
	public void resolverErrorsAreSilentOrShown() throws IOException {
		File plain = folder();
		HttpServer server = serve(repo(null), new String[1]), closed = serve(plain, new String[1]);
		closed.stop(0);
		RepositoryPathResolver r = new RepositoryPathResolver(shell());
		try {
			// With the last argument true, a failure returns null and leaves the reason in
			// getErrorMessage. A relative path is reported as not absolute; a closed port and a
			// folder without a repository both cannot be found; a remote URL with creation asked
			// for is not writable.
			assertNull(r.getRepository("relative/rep", "t", false, true));
			assertEquals(Messages.RepositoryPathResolver_destinationPathNotAbsoluteErrorMessage, r.getErrorMessage());
			assertNull(r.getRepository(url(closed), "t", false, true));
			assertEquals(Messages.RepositoryPathResolver_couldNotFindDestinationErrorMessage, r.getErrorMessage());
			assertNull(r.getRepositoryNoCreate(plain.getPath(), "t", false, true));
			assertEquals(Messages.RepositoryPathResolver_couldNotFindDestinationErrorMessage, r.getErrorMessage());
			assertNull(r.getRepository(url(server), "t", true, true));
			assertEquals(Messages.RepositoryPathResolver_directoryNotwriableErrorMessage, r.getErrorMessage());
			// With false, the same failure is shown in a dialog instead, and getErrorMessage is
			// null afterwards.
			assertNull(whileOpen(() -> r.getRepository("relative/rep", "t", false, false),
					expect(Messages.RepositoryPathResolver_destinationPathNotAbsoluteErrorMessage)));
			assertNull(r.getErrorMessage());
			// None of the failed calls left the served URL in the group.
			assertNull(inGroup(url(server)));
		} finally {
			server.stop(0);
		}
	}
}
