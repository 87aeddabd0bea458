/*
 * Declares one callback that receives a SelectionProperties when the product selection changes and
 * returns a boolean.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.ui.internal.SelectionProperties;

public interface ProductSelectionListener {
	public boolean selectionChanged(SelectionProperties selProps);
}
