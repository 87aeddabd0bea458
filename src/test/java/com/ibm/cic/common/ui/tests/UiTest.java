package com.ibm.cic.common.ui.tests;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers the tests share: they run on the UI thread of the started workbench and drive widgets
 * the way a user's clicks would.
 */
public final class UiTest {

	private UiTest() {
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/** Runs the event loop until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		Display display = display();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out"); //$NON-NLS-1$
			if (!display.readAndDispatch())
				display.timerExec(20, () -> { });
			display.sleep();
		}
	}

	/**
	 * Calls the opener, which blocks in a modal dialog, and hands the dialog's shell to the driver
	 * once it shows; the driver must close it (press a button). What the driver throws is
	 * rethrown after the opener returned.
	 */
	public static <T> T whileOpen(Supplier<T> opener, Consumer<Shell> driver) {
		Display display = display();
		List<Shell> before = Arrays.asList(display.getShells());
		Throwable[] failure = new Throwable[1];
		Runnable poll = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!before.contains(shell) && shell.isVisible()) {
						try {
							driver.accept(shell);
						} catch (Throwable t) {
							failure[0] = t;
							if (!shell.isDisposed())
								shell.close();
						}
						return;
					}
				}
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, poll);
		T result;
		try {
			result = opener.get();
		} finally {
			display.timerExec(-1, poll);
		}
		if (failure[0] instanceof Error)
			throw (Error) failure[0];
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
		return result;
	}

	/** The first control below the parent, depth first, of the type that passes the test. */
	public static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Composite) {
				T found = find((Composite) child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The button below the parent whose text, without mnemonics, is the given one. */
	public static Button button(Composite parent, String text) {
		String plain = text.replace("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return find(parent, Button.class, b -> b.getText().replace("&", "").equals(plain)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Selects the button and sends the selection event, as a click does. */
	public static void click(Button button) {
		if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0)
			button.setSelection(!button.getSelection() || (button.getStyle() & SWT.RADIO) != 0);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Writes a properties file, given as key, value, key, value... */
	public static File writeProperties(File file, String... keysAndValues) throws IOException {
		file.getParentFile().mkdirs();
		Properties properties = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2)
			properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
		return file;
	}

	/** A new empty folder under the system's temporary folder. */
	public static File tempDir(String prefix) throws IOException {
		return java.nio.file.Files.createTempDirectory(prefix).toFile();
	}
}
