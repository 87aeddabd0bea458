/*
 * Drives AddRepositoryDialog and PropertyTable through their real SWT widgets, and supplies the
 * fixtures the other tests in this package import: repository folders, plain folders, zips, a
 * loopback HTTP server, label-text collection and a keystroke-driven file chooser. Every folder
 * made through repo or folder is recorded in made. clean removes each one from the default group
 * and from disk, so the test classes that use these helpers call it after every test. Each dialog
 * is driven by a lambda passed to UiTest.whileOpen together with the call that opens it; the
 * lambda types, asserts and presses buttons.
 */
package com.ibm.cic.common.ui.tests.repositories;

import static com.ibm.cic.common.ui.tests.UiTest.button;
import static com.ibm.cic.common.ui.tests.UiTest.click;
import static com.ibm.cic.common.ui.tests.UiTest.find;
import static com.ibm.cic.common.ui.tests.UiTest.whileOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.ui.internal.dialogs.AddRepositoryDialog;
import com.ibm.cic.common.ui.internal.viewers.PropertyTable;
import com.ibm.cic.common.ui.tests.UiTest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/** AddRepositoryDialog on repositories made here; also the fixtures of this package. */
public class AddRepositoryDialogTest {
	/**
	 * The shared default group. Repositories that the dialogs and tables add end up here, which is
	 * why clean has to take them out again.
	 */
	static final RepositoryGroup GROUP = RepositoryGroup.getDefault();
	/**
	 * The folders created by repo and folder, in creation order. clean empties the list, so it
	 * only holds what the current test made.
	 */
	static final List<File> made = new ArrayList<>();

	/** A repository folder with one offering; a message that is not null is its notice. */
	static File repo(String message) throws IOException {
		// The offering file and repository.config make up the whole repository. A null message is
		// written as an empty value rather than left out; repo("Welcome") gives a config whose
		// message the add dialog later shows.
		File dir = UiTest.tempDir("repo");
		made.add(dir);
		UiTest.writeProperties(new File(dir, "o.properties"), "id", "com.example.o", "version", "1.0.0");
		UiTest.writeProperties(new File(dir, "repository.config"), "offerings", "o.properties", "message", message == null ? "" : message);
		return dir;
	}

	/** A folder that holds no repository. */
	static File folder() throws IOException {
		File dir = UiTest.tempDir("plain");
		made.add(dir);
		return dir;
	}

	/** A zip of the repository folder. */
	static File zip(File repo) throws IOException {
		// The zip is written into a fresh tracked folder so that clean removes it. Entries are
		// plain names at the zip root, and only the repository's top-level files are copied,
		// because listFiles is not walked recursively.
		File zip = new File(folder(), "repo.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File f : repo.listFiles()) {
				out.putNextEntry(new ZipEntry(f.getName()));
				Files.copy(f.toPath(), out);
			}
		}
		return zip;
	}

	/** Serves the folder at http://127.0.0.1:port/; the last request's Authorization header goes to auth[0]. */
	static HttpServer serve(File dir, String[] auth) throws IOException {
		// Port 0 lets the system pick a free port, which url reads back. Binding to the loopback
		// address keeps the server local to this machine.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// This is overwritten on every request. After several requests it holds the last one's
			// header, or null when the client sent none.
			auth[0] = ex.getRequestHeaders().getFirst("Authorization");
			File f = new File(dir, ex.getRequestURI().getPath());
			byte[] data = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			// A missing file is answered with 404 and a length of -1, which means no body, so the
			// empty array written next sends nothing.
			ex.sendResponseHeaders(f.isFile() ? 200 : 404, f.isFile() ? data.length : -1);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		});
		server.start();
		return server;
	}

	static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** The texts of the labels below the parent. */
	static String texts(Composite parent) {
		// Walks depth-first in child order and ends each label's text with a newline, so a
		// contains check matches anywhere in a dialog, however deeply its labels are nested.
		StringBuilder sb = new StringBuilder();
		for (Control c : parent.getChildren()) {
			if (c instanceof Label)
				sb.append(((Label) c).getText()).append('\n');
			if (c instanceof Composite)
				sb.append(texts((Composite) c));
		}
		return sb.toString();
	}

	/** Clicks the button and hands the dialog that it opens to the driver. */
	static void clickInto(Button b, Consumer<Shell> driver) {
		// whileOpen expects a result, so the click is wrapped to return null.
		whileOpen(() -> {
			click(b);
			return null;
		}, driver);
	}

	static void key(int type, int keyCode, char c) {
		Event e = new Event();
		e.type = type;
		e.keyCode = keyCode;
		e.character = c;
		// Display.post feeds the event into the platform's input queue, so it reaches whichever
		// window has focus, including a native chooser whose widgets have no SWT listeners.
		UiTest.display().post(e);
	}

	/** Clicks Browse and types Ctrl+L, the name and Enter into the platform chooser, again while it stays open. */
	static void choose(Button browse, String name) {
		Display d = UiTest.display();
		// Posted keys go to the active window, so Browse's shell has to be active before the
		// chooser opens on top of it.
		browse.getShell().forceActive();
		UiTest.waitFor(() -> d.getActiveShell() == browse.getShell());
		boolean[] open = { true };
		// The timer fires while click(browse) is blocked inside the chooser. It retypes every 1.5
		// s in case earlier keys arrived before the chooser could take them, and it stops once
		// click returns and open is cleared.
		d.timerExec(1000, new Runnable() {
			public void run() {
				if (open[0]) {
					// Ctrl is held only around the 'l'. For the name "disk2" this posts Ctrl down,
					// l down and up, Ctrl up, then d, i, s, k and 2, then CR.
					key(SWT.KeyDown, SWT.CTRL, '\0');
					for (char c : ('l' + name + '\r').toCharArray()) {
						key(SWT.KeyDown, c == '\r' ? SWT.CR : 0, c);
						key(SWT.KeyUp, c == '\r' ? SWT.CR : 0, c);
						if (c == 'l')
							key(SWT.KeyUp, SWT.CTRL, '\0');
					}
					d.timerExec(1500, this);
				}
			}
		});
		click(browse);
		open[0] = false;
	}

	static IRepository inGroup(String loc) {
		// Looks the location up through the repository info the group builds for an existing
		// repository, and gives null when the group does not hold it.
		return GROUP.findRepository(RepositoryUtils.createRepInfoForExistingRepository(GROUP, loc));
	}

	static void remove(String loc) {
		if (inGroup(loc) != null)
			GROUP.removeRepository(inGroup(loc));
	}

	static void delete(File f) {
		// listFiles is null for a plain file or for a path that is already gone, which ends the
		// recursion.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** Takes what the tests made out of the default group and off the disk. */
	static void clean() {
		// Only repositories added at a made folder's exact path leave the group here. A repository
		// at a path inside such a folder, or at a URL, must be removed by its test.
		for (File f : made) {
			remove(f.getPath());
			delete(f);
		}
		made.clear();
	}

	@After
	public void cleanUp() {
		clean();
	}

	static Combo location(Shell s) {
		// The location box is the dialog's only editable combo; the read-only combo is the
		// repository type.
		return find(s, Combo.class, c -> (c.getStyle() & SWT.READ_ONLY) == 0);
	}

	@Test
	public void addChecksTheLocationAndKeepsSizeAndPlace() throws IOException {
		File listed = repo(null), good = repo("Welcome");
		// The listed path is handed in as already known, so the dialog has to refuse it even
		// though it holds a valid repository.
		AddRepositoryDialog dlg = new AddRepositoryDialog(shell(), new HashSet<>(), Arrays.asList(listed.getPath()), null, null, false);
		int rc = whileOpen(dlg::open, s -> {
			Button ok = button(s, "OK");
			// OK starts disabled for the empty location. It stays disabled for the listed path,
			// which also sets an error message, and for a blank entry.
			assertFalse(ok.isEnabled());
			location(s).setText(listed.getPath());
			assertFalse(ok.isEnabled());
			assertNotNull(dlg.getErrorMessage());
			location(s).setText("  ");
			assertFalse(ok.isEnabled());
			File config = new File(good, "repository.config");
			location(s).setText(good.getPath());
			// The folder typed above is replaced by its repository.config picked in the chooser,
			// and the dialog accepts that file path itself as the location.
			choose(button(s, "Browse..."), config.getName());
			assertEquals(config.getPath(), location(s).getText());
			assertTrue(ok.isEnabled());
			assertNull(dlg.getErrorMessage());
			// Moves and resizes the dialog so that the second dialog below can check it reopens at
			// exactly these bounds.
			s.setBounds(30, 40, 640, 430);
			// OK on a repository that has a message shows that message in an info dialog before
			// the add dialog closes.
			clickInto(ok, info -> {
				assertTrue(texts(info).contains("Welcome"));
				click(button(info, "OK"));
			});
		});
		assertEquals(Window.OK, rc);
		assertTrue(dlg.getIfRepositoryIsOk());
		assertEquals(new File(good, "repository.config").getPath(), dlg.getLocation());
		// A new instance with no listed locations must open where the first one was left, so the
		// bounds outlive a single dialog.
		AddRepositoryDialog again = new AddRepositoryDialog(shell(), null, new ArrayList<>(), null, null, false);
		whileOpen(again::open, s -> {
			assertEquals(new Rectangle(30, 40, 640, 430), s.getBounds());
			click(button(s, "Cancel"));
		});
	}

	/** Presses OK on the dialog s with the location typed, answers the dialog that opens with answer. */
	static String refuse(Shell s, String loc, String answer) {
		location(s).setText(loc);
		// A one-element array lets the lambda hand back what the question said.
		String[] shown = new String[1];
		clickInto(button(s, "OK"), q -> {
			shown[0] = texts(q);
			click(button(q, answer));
		});
		return shown[0];
	}

	@Test
	public void badLocationsExplainOrAsk() throws IOException {
		File plain = folder();
		// Starting and then stopping the server leaves a URL whose port has nothing listening.
		HttpServer closed = serve(plain, new String[1]);
		closed.stop(0);
		String confirm = com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_addRepFailed_confirmMsg;
		AddRepositoryDialog dlg = new AddRepositoryDialog(shell(), null, new ArrayList<>(), null, null, false);
		int rc = whileOpen(dlg::open, s -> {
			// A missing folder is explained without the add-anyway question, and answering OK
			// leaves the add dialog open.
			String missing = refuse(s, new File(plain, "none").getPath(), "OK");
			assertTrue(missing, missing.contains("does not exist") && !missing.contains(confirm));
			// An unreachable URL is named and followed by the add-anyway question, and No keeps
			// the add dialog open.
			String down = refuse(s, url(closed), "No");
			assertTrue(down, down.contains(url(closed)) && down.contains(confirm));
			String entitled = refuse(s, "https://entitled-repository.invalid/x", "OK");
			assertTrue(entitled, entitled.contains("entitled"));
			assertFalse(s.isDisposed());
			// Yes for a folder without a repository closes the dialog with OK, but
			// getIfRepositoryIsOk then reports false.
			String noRepo = refuse(s, plain.getPath(), "Yes");
			// indexOf equals lastIndexOf only when the question appears at most once, so a text
			// that repeats it fails this check.
			assertEquals(noRepo, noRepo.indexOf(confirm), noRepo.lastIndexOf(confirm));
			assertTrue(noRepo, noRepo.contains("does not hold a repository"));
		});
		assertEquals(Window.OK, rc);
		assertFalse(dlg.getIfRepositoryIsOk());
		assertEquals(plain.getPath(), dlg.getLocation());
	}

	/** Opens the value editor of the table's row as a click on its value cell does. */
	static Text editValue(Table table, int row) {
		table.setSelection(row);
		while (table.getDisplay().readAndDispatch()) {
			// lets the new rows get their size
		}
		// The cell bounds depend on the layout done by the loop above. A press one pixel inside
		// the value column, followed by a Selection event, mimics the click that opens the editor.
		// The first Text found under the table is taken to be that editor.
		Rectangle cell = table.getItem(row).getBounds(1);
		Event down = new Event();
		down.x = cell.x + 1;
		down.y = cell.y + 1;
		table.notifyListeners(SWT.MouseDown, down);
		table.notifyListeners(SWT.Selection, new Event());
		return find(table, Text.class, t -> true);
	}

	static void type(Text editor, String value) {
		editor.setText(value);
		// The FocusOut event is what commits the editor's text into the row and into its map.
		editor.notifyListeners(SWT.FocusOut, new Event());
	}

	static Map<String, String> entry(String name, String value) {
		Map<String, String> map = new HashMap<>();
		// A mutable map that also takes a null value, which the password entry below needs.
		map.put(name, value);
		return map;
	}

	@Test
	public void propertyTableEditsTheRowItOpenedFor() {
		Shell shell = new Shell(shell());
		try {
			shell.setLayout(new GridLayout());
			// The first, empty map has no row of its own: editing row 1 lands in the third map,
			// the password entry.
			List<Map<String, String>> properties = Arrays.asList(new HashMap<>(), entry("user", "u"), entry("password", null));
			Table table = new PropertyTable(shell, false, null, properties, "Remote", 1).getTable();
			shell.open();
			type(editValue(table, 1), "pw");
			assertEquals("pw", properties.get(2).get("password"));
			Text user = editValue(table, 0);
			user.setText("v");
			// The selection moves to row 1 before the editor loses focus. This checks that the
			// value still goes to row 0, where the editor opened, while row 1 shows "pw" masked as
			// two stars.
			table.setSelection(1);
			user.notifyListeners(SWT.FocusOut, new Event());
			assertEquals("v **", table.getItem(0).getText(1) + ' ' + table.getItem(1).getText(1));
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void editKeepsItsOwnLocationAndMasksPasswords() throws IOException {
		String[] auth = new String[1];
		HttpServer server = serve(repo(null), auth);
		try {
			File other = repo(null);
			// Edit mode on url(server) with type Directory. Both url(server) and other are listed,
			// but only the repository's own location may be kept.
			AddRepositoryDialog dlg = new AddRepositoryDialog(shell(), new HashSet<>(), Arrays.asList(url(server), other.getPath()), url(server),
					Arrays.asList(entry("Type", "Directory")), true);
			int rc = whileOpen(dlg::open, s -> {
				Button ok = button(s, "OK");
				Combo type = find(s, Combo.class, c -> (c.getStyle() & SWT.READ_ONLY) != 0);
				Table table = find(s, Table.class, t -> true);
				// The Directory type has no property rows.
				assertEquals(0, table.getItemCount());
				location(s).setText(other.getPath());
				assertFalse(ok.isEnabled());
				location(s).setText(url(server));
				assertTrue(ok.isEnabled());
				type.setText("Remote");
				assertTrue(ok.isEnabled());
				assertNull(dlg.getErrorMessage());
				type(editValue(table, 0), "u");
				Text password = editValue(table, 1);
				assertTrue((password.getStyle() & SWT.PASSWORD) != 0);
				type(password, "newpw");
				// Switching the type away and back must keep the typed user and password. The five
				// stars are "newpw" masked one per character.
				type.setText("Directory");
				type.setText("Remote");
				assertEquals("u *****", table.getItem(0).getText(1) + ' ' + table.getItem(1).getText(1));
				click(ok);
			});
			assertEquals(Window.OK, rc);
			assertTrue(dlg.getIfRepositoryIsOk());
			// The settings come back as one comma-joined string in Type, user, password order.
			assertEquals("Type=Remote,user=u,password=newpw", dlg.getSpecialSettings());
			// The server's last request carried HTTP Basic credentials, the base64 of "u:newpw",
			// so the new password was used to connect.
			assertEquals("Basic " + Base64.getEncoder().encodeToString("u:newpw".getBytes()), auth[0]);
		} finally {
			server.stop(0);
		}
	}
}
