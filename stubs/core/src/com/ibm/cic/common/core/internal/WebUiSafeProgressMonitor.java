/* Stand-in for the installer core's WebUiSafeProgressMonitor, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/** On the desktop every call goes straight to the wrapped monitor. */
public class WebUiSafeProgressMonitor extends ProgressMonitorWrapper {
	public WebUiSafeProgressMonitor(IProgressMonitor monitor) {
		super(monitor);
	}
}
