/*
 * Dialog service base that adds a file-extension filter, which subclasses read through the
 * protected getter.
 */
package com.ibm.cic.common.ui.services;

import org.eclipse.swt.widgets.Shell;

public abstract class FileDialogService extends BaseDialogService implements IFileDialogService {

	private String[] filterExtensions = null;

	public FileDialogService(Shell shell) {
		super(shell);
	}

	protected String[] getFilterExtensions() {
		return filterExtensions;
	}

	/**
	 * Called with no arguments, the filter becomes an empty array rather than staying null.
	 */
	public IFileDialogService filterExtensions(String... extensions) {
		this.filterExtensions = extensions;
		return this;
	}
	
}
