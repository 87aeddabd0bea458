/* Stand-in for the installer core's JettyDataKeeper, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.utils;

import org.eclipse.ui.PlatformUI;

/** Tells whether the UI session has ended; on the desktop the session is the workbench. */
public final class JettyDataKeeper {
	public static final JettyDataKeeper INSTANCE = new JettyDataKeeper();

	private JettyDataKeeper() {
	}

	/** True while the workbench is shutting down, after which no dialog may be opened. */
	public boolean isUISessionDestroyed() {
		return PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().isClosing();
	}
}
