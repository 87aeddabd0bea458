package com.ibm.cic.common.ui.services;

/**
 * This service will open a file dialog
 *
 */
public interface IFileDialogService extends IBaseDialogService {
	
	/**
	 * Filter by file extension
	 * @param extensions File filters by extension
	 */
	public IFileDialogService filterExtensions(String ... extensions);
}
