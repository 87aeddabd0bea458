/*
 * Setters return the service so calls chain, and run ends the chain with a String result.
 */
package com.ibm.cic.common.ui.services;

/**
 * Common dialog methods
 */
public interface IBaseDialogService {
	
	public IBaseDialogService title(String title);
	public IBaseDialogService message(String message);
	public IBaseDialogService filterPath(String path);
	
	public String run();
}
