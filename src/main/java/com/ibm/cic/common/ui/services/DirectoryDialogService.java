/*
 * Abstract directory-dialog service that only passes its shell on to the shared base dialog
 * service.
 */
package com.ibm.cic.common.ui.services;

import org.eclipse.swt.widgets.Shell;

public abstract class DirectoryDialogService extends BaseDialogService implements IDirectoryDialogService {

	public DirectoryDialogService(Shell shell) {
		super(shell);
	}
	
}
