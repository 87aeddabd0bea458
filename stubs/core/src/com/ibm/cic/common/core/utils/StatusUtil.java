/* Stand-in for the installer core's StatusUtil, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.utils;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public final class StatusUtil {
	private static final Pattern ANCHOR_TAG = Pattern.compile("(?is)<a(\\s[^>]*)?>|</a\\s*>"); //$NON-NLS-1$

	private StatusUtil() {
	}

	public static boolean isErrorOrCancel(IStatus status) {
		return status.matches(IStatus.ERROR | IStatus.CANCEL);
	}

	/** Removes the &lt;a ...&gt; and &lt;/a&gt; tags and keeps the link text. */
	public static String stripAnchors(String message) {
		return message == null ? null : ANCHOR_TAG.matcher(message).replaceAll(""); //$NON-NLS-1$
	}

	public static boolean hasAnchor(String message) {
		return message != null && ANCHOR_TAG.matcher(message).find();
	}

	/** True when a message anywhere in the status tree holds an anchor. */
	public static boolean hasAnchor(IStatus status) {
		if (hasAnchor(status.getMessage())) {
			return true;
		}
		for (IStatus child : status.getChildren()) {
			if (hasAnchor(child)) {
				return true;
			}
		}
		return false;
	}

	/** A multi-status without a message gets the first message found among its children. */
	public static IStatus fixMultiStatusNoMsgProblem(IStatus status) {
		if (status == null || !status.isMultiStatus() || status.getMessage().length() > 0) {
			return status;
		}
		String message = firstMessage(status);
		if (message == null) {
			return status;
		}
		return new MultiStatus(status.getPlugin(), status.getCode(), status.getChildren(), message, status.getException());
	}

	private static String firstMessage(IStatus status) {
		for (IStatus child : status.getChildren()) {
			String message = child.getMessage().length() > 0 ? child.getMessage() : firstMessage(child);
			if (message != null) {
				return message;
			}
		}
		return null;
	}
}
