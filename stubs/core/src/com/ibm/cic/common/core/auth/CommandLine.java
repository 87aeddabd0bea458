/* Stand-in helper of the installer core's auth package, which cannot be had here. */
package com.ibm.cic.common.core.auth;

import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Reads options of the application's command line where Equinox secure storage reads its own
 * (-eclipse.keyring, -eclipse.password): the framework's EnvironmentInfo service.
 */
final class CommandLine {
	private CommandLine() {
	}

	/** The value after the option (case ignored), or null when it is absent. */
	static String value(String option) {
		BundleContext context = FrameworkUtil.getBundle(CommandLine.class).getBundleContext();
		ServiceReference<EnvironmentInfo> reference = context.getServiceReference(EnvironmentInfo.class);
		String[] args = context.getService(reference).getNonFrameworkArgs();
		context.ungetService(reference);
		for (int i = 0; i < args.length - 1; i++) {
			if (option.equalsIgnoreCase(args[i])) {
				return args[i + 1];
			}
		}
		return null;
	}
}
