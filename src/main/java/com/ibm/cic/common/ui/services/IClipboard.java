package com.ibm.cic.common.ui.services;

import org.eclipse.swt.dnd.Transfer;

/**
 * This interface is a subset of the SWT Clipboard API
 *
 */
public interface IClipboard {
	
	public void dispose();
	
	/**
	 * Data and dataTypes are parallel arrays, one transfer type per data item.
	 */
	public void setContents(Object[] data, Transfer[] dataTypes);
}
