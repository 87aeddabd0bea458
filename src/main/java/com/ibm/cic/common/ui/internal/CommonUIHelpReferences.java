package com.ibm.cic.common.ui.internal;

/**
 * These are CIC common help references.
 */

public class CommonUIHelpReferences {

	/**
	 * Both constants point to the same topic, and $nl$ is left for the help system to resolve to
	 * the current locale.
	 */
	public final static String ADD_REPOSITORIES_HELP = "/com.ibm.cic.agent.ui.doc/$nl$/topics/t_specifying_repository_locations.html"; //$NON-NLS-1$
	public static final String EDIT_REPOSITORIES_HELP = "/com.ibm.cic.agent.ui.doc/$nl$/topics/t_specifying_repository_locations.html"; //$NON-NLS-1$

}
