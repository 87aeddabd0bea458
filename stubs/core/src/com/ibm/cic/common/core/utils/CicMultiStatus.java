/* Stand-in for the installer core's CicMultiStatus, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/** A multi-status with the severity it is given and a message that can be changed later. */
public class CicMultiStatus extends MultiStatus {
	CicMultiStatus(String pluginId, int severity, int code, IStatus[] children, Throwable exception, String message) {
		super(pluginId, code, children == null ? new IStatus[0] : children, message, exception);
		setSeverity(severity);
	}

	@Override
	public void setMessage(String message) {
		super.setMessage(message);
	}
}
