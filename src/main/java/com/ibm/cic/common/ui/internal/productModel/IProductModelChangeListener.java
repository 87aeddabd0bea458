/*
 * Callback that ProductModel invokes, with no arguments, after its content changes.
 */
package com.ibm.cic.common.ui.internal.productModel;

public interface IProductModelChangeListener {
	public void productModelChanged();
}
