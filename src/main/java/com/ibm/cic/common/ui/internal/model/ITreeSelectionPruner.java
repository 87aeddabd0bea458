package com.ibm.cic.common.ui.internal.model;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

public interface ITreeSelectionPruner {
	/**
	 * wishSelection set of nodes to harvest (edges) from the tree nodes passed
	 * in
	 * 
	 * @param wishSelection
	 */
	public void setSelection(IStructuredSelection wishSelection);

	public List harvest();
}
