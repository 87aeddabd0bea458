/* Stand-in for the installer core's TimeTriggeredProgressMonitorDialog, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.eclipse.internals.dialogs;

import org.eclipse.swt.widgets.Shell;

/** A progress dialog that opens only when the work still runs after the given time; the workbench's own. */
@SuppressWarnings("restriction")
public class TimeTriggeredProgressMonitorDialog extends org.eclipse.ui.internal.operations.TimeTriggeredProgressMonitorDialog {
	public TimeTriggeredProgressMonitorDialog(Shell parent, int longOperationTime) {
		super(parent, longOperationTime);
	}
}
