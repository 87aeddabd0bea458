/* Stand-in for the installer core's OutputFormatter, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.utils;

/** Collects indented lines of text; only flat text (style 2), with no tags or colours, is made here. */
public class OutputFormatter {
	public static final String NEW_LINE_STR = "\n"; //$NON-NLS-1$
	public static final int FLAT_TEXT = 2;
	private static final String INDENT = "    "; //$NON-NLS-1$

	private final StringBuilder text = new StringBuilder();

	public OutputFormatter(int style) {
		if (style != FLAT_TEXT) {
			throw new IllegalArgumentException("Only flat text (style 2) is supported: " + style); //$NON-NLS-1$
		}
	}

	/** Adds one line per line of the text, each indented by four spaces per level. */
	public void appendLine(int level, String line) {
		for (String part : line.split("\r?\n", -1)) { //$NON-NLS-1$
			for (int i = 0; i < level; i++) {
				text.append(INDENT);
			}
			text.append(part).append(NEW_LINE_STR);
		}
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
