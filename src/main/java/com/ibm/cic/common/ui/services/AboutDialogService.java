/*
 * Base for about-dialog services that keeps the owning shell and the dialog settings given through
 * chained calls. Each setter stores its argument and returns this, so settings can be chained
 * before run, and subclasses read them back through the protected getters. Versions, product name
 * and architecture start as null, features are shown by default, and text height starts at 100.
 */
package com.ibm.cic.common.ui.services;

import org.eclipse.swt.widgets.Shell;

/**
 * Declared abstract without implementing run, so a concrete subclass must supply the dialog
 * itself.
 */
public abstract class AboutDialogService implements IAboutDialogService {
	
	private Shell shell = null;
	private String internalVersion = null;
	private String externalVersion = null;
	private String fullProductName = null;
	private String architecture = null;
	private boolean showFeatures = true;
	private int textHeight = 100;
	
	public AboutDialogService(Shell shell) {
		this.shell = shell;
	}

	public Shell getShell() {
		return shell;
	}
	
	protected String getInternalVersion() {
		return internalVersion;
	}

	public IAboutDialogService internalVersion(String version) {
		this.internalVersion = version;
		return this;
	}

	protected String getExternalVersion() {
		return externalVersion;
	}

	public IAboutDialogService externalVersion(String version) {
		this.externalVersion = version;
		return this;
	}

	protected String getFullProductName() {
		return fullProductName;
	}

	public IAboutDialogService fullProductName(String name) {
		this.fullProductName = name;
		return this;
	}

	protected String getArchitecture() {
		return architecture;
	}

	public IAboutDialogService architecture(String arch) {
		this.architecture = arch;
		return this;
	}

	protected boolean isShowFeatures() {
		return showFeatures;
	}

	public IAboutDialogService showFeatures(boolean show) {
		this.showFeatures = show;
		return this;
	}

	protected int getTextHeight() {
		return textHeight;
	}
	
	public IAboutDialogService textHeight(int height) {
		this.textHeight = height;
		return this;
	}

	
}
