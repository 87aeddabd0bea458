/* Stand-in for the installer core's Statuses, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

import java.util.Objects;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Status factories; each constant makes statuses of its severity. */
public enum Statuses {
	ST(IStatus.OK), WARNING(IStatus.WARNING), ERROR(IStatus.ERROR);

	private final int severity;

	Statuses(int severity) {
		this.severity = severity;
	}

	/** A status of this severity with the core's id; equal to another with the same severity, code and message. */
	public IStatus get(String message) {
		return new ValueStatus(severity, message);
	}

	/** An empty OK multi-status. */
	public CicMultiStatus createMultiStatus() {
		return createMultiStatus(ComIbmCicCommonCorePlugin.getPluginId(), IStatus.OK, 0, null, null, ""); //$NON-NLS-1$
	}

	public CicMultiStatus createMultiStatus(String pluginId, int severity, int code, IStatus[] children, Throwable exception, String message) {
		return new CicMultiStatus(pluginId, severity, code, children, exception, message);
	}

	private static final class ValueStatus extends Status {
		ValueStatus(int severity, String message) {
			super(severity, ComIbmCicCommonCorePlugin.getPluginId(), message);
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ValueStatus)) {
				return false;
			}
			IStatus s = (IStatus) o;
			return s.getSeverity() == getSeverity() && s.getCode() == getCode() && s.getMessage().equals(getMessage());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getSeverity(), getCode(), getMessage());
		}
	}
}
