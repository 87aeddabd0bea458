package com.ibm.cic.common.ui.services;

/**
 * This service will open a directory dialog
 */
public interface IDirectoryDialogService extends IBaseDialogService {
	
}
