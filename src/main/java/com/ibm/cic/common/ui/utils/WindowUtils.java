package com.ibm.cic.common.ui.utils;

import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

public class WindowUtils {
	
	private static final String JUNIT_APPS1 = "org.eclipse.pde.junit.runtime."; //$NON-NLS-1$
	private static final String JUNIT_APPS2 = "org.eclipse.test."; //$NON-NLS-1$
	
	private WindowUtils() {
		
	}
	
	/** 
	 * Find the shell of the active workbench window.
	 * @return the active workbench window's shell, or null if there is none
	 */
	public static Shell calculateShell() {
		// z/OS never has a workbench shell, so null is returned at once.
		if (CicCommonSettings.isZOS()) {
			return null;
		}
		if (PlatformUI.isWorkbenchRunning()){ 
			final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				return window.getShell();
			}
		}
		return null;
	}

	/**
	 * Even if Display is set, if the workbench is not up, UI components
	 * will not run. Thus, you should always call this method first to ensure the
	 * workbench exists, and only then call Display.getDefault() if you need it.
	 * 
	 * @return true if the full workbench window is running
	 */
	public static boolean runningUI() {
		// UI never runs on z/OS, and a JUnit or test application does not count as a running UI.
		if (CicCommonSettings.isZOS()) {
			return false;
		}
		if (PlatformUI.isWorkbenchRunning() && !isJUnitApp()) {
			return true;
		}
		return false;
	}

	/**
	 * Detects test launches by the eclipse.application property prefix. With no bundle context or
	 * property, this is not a test run.
	 */
	public static boolean isJUnitApp() {
		BundleContext context  = CicCommonUiPlugin.getBundleContext();
		if (context == null) {
			return false;
		}
		String app = context.getProperty("eclipse.application"); //$NON-NLS-1$
		if (app == null) {
			return false;
		}
		if (app.startsWith(JUNIT_APPS1)) {
			return true;
		}
		if (app.startsWith(JUNIT_APPS2)) {
			return true;
		}
		return false;
	}

}
