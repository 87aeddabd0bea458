/*
 * Each setter returns the about-dialog service itself so settings chain, and run ends the chain
 * without returning a value.
 */
package com.ibm.cic.common.ui.services;

/**
 * Fluent interface for configuring and running an about dialog.
 */
public interface IAboutDialogService {
	
	public IAboutDialogService internalVersion(String version);
	public IAboutDialogService externalVersion(String version);
	public IAboutDialogService fullProductName(String name);
	public IAboutDialogService architecture(String arch);
	public IAboutDialogService showFeatures(boolean show);
	public IAboutDialogService textHeight(int height);
	
	public void run();
}
