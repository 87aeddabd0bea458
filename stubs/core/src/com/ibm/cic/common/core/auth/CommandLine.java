/* Stand-in helper of the installer core's auth package, which cannot be had here. */
package com.ibm.cic.common.core.auth;

import org.eclipse.core.runtime.Platform;

/** Reads options of the application's command line. */
final class CommandLine {
	private CommandLine() {
	}

	/** The value after the option (case ignored), or null when it is absent. */
	static String value(String option) {
		String[] args = Platform.getCommandLineArgs();
		for (int i = 0; i < args.length - 1; i++) {
			if (option.equalsIgnoreCase(args[i])) {
				return args[i + 1];
			}
		}
		return null;
	}
}
