/*
 * Callback that is told which property of which tree node changed.
 */
package com.ibm.cic.common.ui.internal.model;

public interface IPropertyChangeListener {
	public void propertyChanged(ITreeNode node, Property p);
}
