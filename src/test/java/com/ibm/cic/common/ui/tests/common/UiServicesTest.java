/*
 * Tests the file and directory choosers of the UI services and LinkListener in the GTK workbench.
 * A chooser blocks in its own loop, so a repeating display timer finds its GTK window by title and
 * hands it to a driver that reads settings or emits a response. The temp, script and dialogOf
 * helpers make temporary files and a marker-writing script and read a dialog's texts, and other
 * tests use them too.
 */
package com.ibm.cic.common.ui.tests.common;

import static com.ibm.cic.common.ui.tests.UiTest.*;
import static org.junit.Assert.*;

import com.ibm.cic.common.ui.internal.*;
import com.ibm.cic.common.ui.services.*;

import java.io.*;
import java.nio.file.*;
import java.util.function.*;

import org.eclipse.swt.*;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.junit.*;

/** The file and directory choosers and the link listener; GTK choosers are driven from a timer. */
public class UiServicesTest {

	private final IUiServices services = UiServices.getInstance();
	private final Shell window = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();

	/** A name in a new temporary folder; both are removed when the run ends. */
	static File temp(String prefix, String name) throws IOException {
		// Folder, file and marker are all set to go at exit; deleteOnExit deletes in reverse order
		// of registration, so file and marker go before their folder.
		File dir = tempDir(prefix);
		dir.deleteOnExit();
		File file = new File(dir, name);
		file.deleteOnExit();
		new File(dir, name + ".ran").deleteOnExit();
		return file;
	}

	/** A script that writes its working folder to its path plus ".ran". */
	static File script(String prefix) throws IOException {
		File script = temp(prefix, "run.sh");
		// The script writes pwd to its own path plus ".ran", so a test can see that it ran.
		Files.writeString(script.toPath(), "#!/bin/sh\npwd > \"$0.ran\"\n");
		script.setExecutable(true);
		return script;
	}

	/** Selects the link; answers the title and texts of the dialog it opens, then presses OK. */
	static String dialogOf(Link link, Event event) {
		String[] seen = new String[1];
		whileOpen(() -> {
			link.notifyListeners(SWT.Selection, event);
			return null;
		}, dialog -> {
			seen[0] = dialog.getText();
			// find only walks the labels here: the predicate adds each non-empty text to seen[0]
			// after a "|" and never returns true, so title "Error" and label "Repository
			// unreachable" give "Error|Repository unreachable".
			find(dialog, Label.class, l -> (l.getText().isEmpty() ? seen[0] : (seen[0] += "|" + l.getText())) == null);
			click(button(dialog, "OK"));
		});
		return seen[0];
	}

	private static String string(long p, boolean free) {
		// Copies a NUL-terminated C string of strlen bytes; free hands a copy that GTK returned
		// back to g_free.
		byte[] b = new byte[C.strlen(p)];
		C.memmove(b, p, b.length);
		if (free)
			OS.g_free(p);
		return new String(b);
	}

	private static String title(long window) {
		long[] p = new long[1];
		// Names passed to GTK end in \0 as C strings, and the last 0 ends the property list.
		OS.g_object_get(window, "title\0".getBytes(), p, 0);
		// A zero pointer means the window has no title.
		return p[0] == 0 ? null : string(p[0], true);
	}

	/** Opens a chooser and hands its GTK window to the driver every 200 ms; closes all dialogs after 10 s. */
	private static <T> T withNative(String title, LongConsumer driver, Supplier<T> opener) {
		Display display = display();
		long end = System.currentTimeMillis() + 10000;
		Runnable poll = new Runnable() {
			public void run() {
				long list = GTK.gtk_window_list_toplevels();
				for (long l = list; l != 0; l = OS.g_list_next(l)) {
					long w = OS.g_list_data(l);
					// A window with the title goes to the driver on every tick; past the deadline
					// each other toplevel is sent close.
					if (title.equals(title(w)))
						driver.accept(w);
					else if (System.currentTimeMillis() > end)
						OS.g_signal_emit_by_name(w, "close\0".getBytes());
				}
				OS.g_list_free(list);
				// Reschedules itself every 200 ms until the finally block cancels it.
				display.timerExec(200, this);
			}
		};
		display.timerExec(200, poll);
		// a chosen file would be added to the user's recent files, a little after the choice
		byte[] recent = "gtk-recent-files-enabled\0".getBytes();
		int[] enabled = new int[1];
		// Reads the current setting, then turns recent files off while the chooser runs.
		OS.g_object_get(GTK.gtk_settings_get_default(), recent, enabled, 0);
		OS.g_object_set(GTK.gtk_settings_get_default(), recent, false, 0);
		try {
			return opener.get();
		} finally {
			display.timerExec(-1, poll);
			// The setting is put back only after 5 s, so the delayed recent-files update after a
			// choice still finds it off.
			display.timerExec(5000, () -> OS.g_object_set(GTK.gtk_settings_get_default(), recent, enabled[0] != 0, 0));
		}
	}

	private static void accept(long dialog) {
		// Emitting response with ACCEPT acts like the chooser's accept button.
		OS.g_signal_emit_by_name(dialog, "response\0".getBytes(), GTK.GTK_RESPONSE_ACCEPT);
	}

	@Test
	public void choosersShowTheirSettingsAndAnswerThePathOrNull() throws Exception {
		File chosen = temp("chooser", "chosen.txt");
		chosen.createNewFile();
		String dir = chosen.getParent();
		String[] seen = new String[2];
		// The first chooser reads the name of the active filter and closes; closing answers null.
		assertNull(withNative("Pick a file", w -> {
			seen[0] = string(GTK.gtk_file_filter_get_name(GTK.gtk_file_chooser_get_filter(w)), false);
			OS.g_signal_emit_by_name(w, "close\0".getBytes());
		}, () -> services.getFileDialog(window).filterExtensions("*.txt;*.jar").filterPath(dir).title("Pick a file").run()));
		assertEquals("*.txt;*.jar", seen[0]);
		assertEquals(chosen.getPath(), withNative("Pick a file", w -> {
			// Selects the file by its file URI, then accepts; the service answers its path.
			GTK3.gtk_file_chooser_set_uri(w, (chosen.toPath().toUri() + "\0").getBytes());
			accept(w);
		}, () -> services.getFileDialog(window).filterExtensions("*.txt").filterPath(dir).title("Pick a file").run()));
		assertEquals(dir, withNative("Pick a folder", w -> {
			long current = GTK3.gtk_file_chooser_get_filename(w);
			// The current folder may not be set on the first tick; the driver tries again on later
			// ticks until it is, then records it and accepts.
			if (current != 0) {
				seen[1] = string(current, true);
				accept(w);
			}
		}, () -> services.getDirectoryDialog(window).filterPath(dir).title("Pick a folder").run()));
		assertEquals(dir, seen[1]);
	}

	@Test
	public void linkListenerLaunchesTheTargetAndReportsAFailure() throws Exception {
		File script = script("link");
		Shell shell = new Shell(display());
		try {
			Link link = new Link(shell, SWT.NONE);
			link.addListener(SWT.Selection, new LinkListener(shell, "Link trouble", "Cannot open {0}"));
			Event event = new Event();
			event.text = script.getPath();
			link.notifyListeners(SWT.Selection, event);
			// The listener launches the script; its marker file shows that it ran.
			waitFor(() -> new File(script + ".ran").exists());
			event.text = script + ".missing";
			// A missing target opens the error dialog, whose message puts the path in place of
			// {0}.
			assertEquals("Link trouble|Cannot open " + event.text, dialogOf(link, event));
		} finally {
			shell.dispose();
		}
	}
}
