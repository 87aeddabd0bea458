/* Stand-in for the installer core's RepositoryStatus, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** The codes of the ERROR statuses a repository read gives, and how they are shown. */
public class RepositoryStatus {
	/** The location does not exist: a known invalid location. */
	public static final int LOCATION_MISSING = 6001;
	/** The location exists but holds no repository.config: a known invalid location that may still be added. */
	public static final int NOT_A_REPOSITORY = 6002;
	/** The repository could not be read (I/O, unreachable host, unknown type). */
	public static final int READ_FAILED = 6003;

	/**
	 * The status to show for a failed canAddExistingRepository: for a known invalid location the
	 * read's own explanation, else composedMessage; severity, plug-in and code of the read.
	 */
	public static StatusAndErrorType getDisplayStatusForCanAddExisting(String composedMessage, IStatus canAddStatus) {
		int code = canAddStatus.getCode();
		boolean knownInvalid = code == LOCATION_MISSING || code == NOT_A_REPOSITORY;
		return new StatusAndErrorType(canAddStatus.getSeverity(), canAddStatus.getPlugin(), code,
				knownInvalid ? canAddStatus.getMessage() : composedMessage, canAddStatus.getException(), knownInvalid);
	}

	public static class StatusAndErrorType extends Status {
		private final boolean knownInvalidLocation;

		StatusAndErrorType(int severity, String pluginId, int code, String message, Throwable exception, boolean knownInvalidLocation) {
			super(severity, pluginId, code, message, exception);
			this.knownInvalidLocation = knownInvalidLocation;
		}

		public boolean isKnownInvalidLocation() {
			return knownInvalidLocation;
		}
	}
}
