package com.ibm.cic.common.ui.internal.wizardry;

/**
 * A page or view that names its help context id.
 */
public interface IHelpRefPage {
	public String getHelpRef();
}
