package com.ibm.cic.common.ui.internal.model;

import java.util.List;

public interface ITreeNode {
	public Object getObject();

	public boolean isSameObject(ITreeNode other);

	/**
	 * Answer the parent, if any, of this element
	 * 
	 * @return my parent, or <code>null</code> if this is a root element
	 */
	public ITreeNode getParent();

	/**
	 * Returns the root of the tree, or this node when it has no parent.
	 */
	public ITreeNode getGreatGrampa();

	/**
	 * Compares the candidate's object with each ancestor's object, not the node instances.
	 */
	public boolean isAncestor(ITreeNode existing);

	public boolean hasChildren();

	public ITreeNode[] getChildren();

	/**
	 * May return the live child list rather than a copy.
	 */
	public List getChildList();

	/**
	 * Returns the child it was given, so calls can be chained.
	 */
	public ITreeNode addChild(ITreeNode child);

	/**
	 * @return the list of removed children
	 */
	public List removeChildren();

	public void setProperty(Property p, Object ob);

	public void setProperty(Property p, boolean val);

	public Object getProperty(Property p);

	public Object getProperty(Property p, Object defaultValue);

	public String getStringProperty(Property p);

	public boolean getBoolProperty(Property p);

	public void removeProperty(Property p);

	public void addListener(IPropertyChangeListener l);

	public void removeListener(IPropertyChangeListener l);
}
