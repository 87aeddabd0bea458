/* Stand-in for the installer core's CommonSharedUIUtils, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.sharedUI;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Status helpers shared by the repository dialogs and the detail dialogs. */
public final class CommonSharedUIUtils {
	/** A message that starts with a message identifier such as ABCDE1234E. */
	private static final Pattern UID = Pattern.compile("^\\s*[A-Z]{3,8}\\d{3,5}[EWI]\\b"); //$NON-NLS-1$

	private CommonSharedUIUtils() {
	}

	/**
	 * Puts under the repository's location the list of info, warning and error statuses that the
	 * repository reported while it was read; nothing when it reported none.
	 */
	public static void generateRepositoryStatusList(IRepositoryInfo repInfo, Map locationToList) {
		List<IStatus> messages = new ArrayList<>();
		IStatus reported = repInfo.getRepositoryReportedStatus();
		if (reported != null) {
			collectMessages(reported, messages);
		}
		if (!messages.isEmpty()) {
			locationToList.put(repInfo.getLocationStr(), messages);
		}
	}

	private static void collectMessages(IStatus status, List<IStatus> messages) {
		if (status.getChildren().length > 0) {
			for (IStatus child : status.getChildren()) {
				collectMessages(child, messages);
			}
		} else if (status.matches(IStatus.INFO | IStatus.WARNING | IStatus.ERROR) && !isBlank(status.getMessage())) {
			messages.add(status);
		}
	}

	/** The messages one per line; with withLocations each location heads its own messages. Never null. */
	public static String constructRepositoryMessages(Map locationToList, boolean withLocations) {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = locationToList.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (withLocations) {
				append(sb, String.valueOf(entry.getKey()));
			}
			for (Object status : (List) entry.getValue()) {
				append(sb, (withLocations ? "    " : "") + ((IStatus) status).getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String line) {
		if (sb.length() > 0) {
			sb.append('\n');
		}
		sb.append(line);
	}

	public static boolean repositoryMessageContainWarning(Map locationToList) {
		return containsSeverity(locationToList, IStatus.WARNING);
	}

	/** One status holding all the messages, as severe as the worst of them and at least INFO. */
	public static IStatus constructRepositoryStatus(Map locationToList) {
		int severity = Math.max(IStatus.INFO, maxSeverity(locationToList));
		return new Status(severity, ComIbmCicCommonCorePlugin.getPluginId(), constructRepositoryMessages(locationToList, false));
	}

	private static int maxSeverity(Map locationToList) {
		int max = IStatus.OK;
		for (Object list : locationToList.values()) {
			for (Object status : (List) list) {
				int severity = ((IStatus) status).getSeverity();
				if (severity != IStatus.CANCEL) {
					max = Math.max(max, severity);
				}
			}
		}
		return max;
	}

	private static boolean containsSeverity(Map locationToList, int severity) {
		for (Object list : locationToList.values()) {
			for (Object status : (List) list) {
				if (((IStatus) status).getSeverity() == severity) {
					return true;
				}
			}
		}
		return false;
	}

	/** True for an OK status, other than the shared OK_STATUS, whose message is meant for the user. */
	public static boolean isRepositoryOpenerOKMessage(IStatus status) {
		return status.isOK() && status != Status.OK_STATUS && !isBlank(status.getMessage());
	}

	/** True when a message in the status tree starts with a message identifier. */
	public static boolean hasUID(IStatus status) {
		if (status.getMessage() != null && UID.matcher(status.getMessage()).find()) {
			return true;
		}
		for (IStatus child : status.getChildren()) {
			if (hasUID(child)) {
				return true;
			}
		}
		return false;
	}

	/** True when the status has more to show than its message: child messages, an exception or a message identifier. */
	public static boolean shouldShowViewDetails(IStatus status) {
		if (status.getException() != null || hasUID(status)) {
			return true;
		}
		for (IStatus child : status.getChildren()) {
			if (!isBlank(child.getMessage()) || shouldShowViewDetails(child)) {
				return true;
			}
		}
		return false;
	}

	/** Writes the status tree, children four spaces deeper than their parent, exceptions under their status. */
	public static void populateDetailArea(IStatus status, OutputFormatter output) {
		populate(status, output, 0);
	}

	private static void populate(IStatus status, OutputFormatter output, int level) {
		int childLevel = level;
		if (!isBlank(status.getMessage())) {
			output.appendLine(level, status.getMessage());
			childLevel++;
		}
		if (status.getException() != null) {
			output.appendLine(childLevel, status.getException().toString());
		}
		for (IStatus child : status.getChildren()) {
			populate(child, output, childLevel);
		}
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
