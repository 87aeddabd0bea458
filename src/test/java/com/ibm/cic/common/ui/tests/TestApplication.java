package com.ibm.cic.common.ui.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the workbench, runs every *Test class of this bundle in postStartup on the UI thread with
 * the window open, prints "N passed, N failed" and exits with 1 when a test failed or the
 * workbench did not start.
 */
public class TestApplication implements IApplication {

	public static class Perspective implements IPerspectiveFactory {
		public void createInitialLayout(IPageLayout layout) {
			layout.setEditorAreaVisible(false);
		}
	}

	private Result result;

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				public String getInitialWindowPerspectiveId() {
					return "com.ibm.cic.common.ui.tests.perspective"; //$NON-NLS-1$
				}

				public void postStartup() {
					result = JUnitCore.runClasses(testClasses());
					for (Failure failure : result.getFailures())
						System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace()); //$NON-NLS-1$ //$NON-NLS-2$
					System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
					PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
				}
			});
		} finally {
			display.dispose();
		}
		return result != null && result.wasSuccessful() ? EXIT_OK : Integer.valueOf(1);
	}

	private static Class<?>[] testClasses() {
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		List<Class<?>> classes = new ArrayList<Class<?>>();
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true); //$NON-NLS-1$ //$NON-NLS-2$
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			try {
				if (!path.endsWith("/UiTest.class")) //$NON-NLS-1$
					classes.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return classes.toArray(new Class<?>[classes.size()]);
	}

	public void stop() {
	}
}
