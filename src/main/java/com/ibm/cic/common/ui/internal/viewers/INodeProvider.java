package com.ibm.cic.common.ui.internal.viewers;

import com.ibm.cic.common.ui.internal.model.ITreeNode;

import java.util.List;

/**
 * Maps model elements to tree nodes for a viewer.
 */
public interface INodeProvider {
	public ITreeNode getNode(Object element);

	public ITreeNode getNode(ITreeNode parent, Object element);

	public List getNodes(ITreeNode parent, List elements);

	/**
	 * get tree node by specific node class types
	 */
	public List getNodes(Class[] nodeClasses);

}
