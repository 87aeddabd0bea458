/*
 * Summarises a structured selection of ITreeNode elements once, in the constructor. It records
 * whether the selection is empty, whether all wrapped objects share one runtime class, and whether
 * it holds exactly one element, and it builds the list of wrapped objects on first request. Every
 * element must be an ITreeNode, otherwise a ClassCastException is thrown.
 */
package com.ibm.cic.common.ui.internal;

import com.ibm.cic.common.ui.internal.model.ITreeNode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class SelectionProperties {
	private final IStructuredSelection selection;
	private final boolean isEmpty;
	private final boolean isHomogenous;
	private final Object homogenousObject;
	private final boolean isSingle;
	private final ITreeNode singleNode;
	
	private List objects;
	
	public SelectionProperties(Object[] treeNodeArray) {
		this(new StructuredSelection(treeNodeArray));
	}
	
	public SelectionProperties(ISelection selection) {
		// A selection that is not an IStructuredSelection fails this cast; a null selection passes
		// and is treated as empty.
		this( (IStructuredSelection) selection);
	}

	public SelectionProperties(IStructuredSelection selection) {
		super();
		this.selection = selection;

		// setup the map that shows what classes are selected
		Hashtable class2count = examineSelection();
		// A null or empty selection gives an empty map: isEmpty is true and the other flags are
		// false.
		isEmpty = 0 == class2count.size();
		// Homogeneity is decided by exact runtime class, so a subclass counts as different. Two
		// Strings and one Integer give two keys, so the selection is not homogeneous.
		isHomogenous = 1 == class2count.keySet().size();
		// Holds only the first element's wrapped object, even when several elements share its
		// class.
		homogenousObject = isHomogenous ? ((ITreeNode)selection.getFirstElement()).getObject() : null;
		// With a single class key, a count of 1 means exactly one element was selected.
		isSingle = isHomogenous && 1 == ((Integer)class2count.values().iterator().next()).intValue();
		singleNode = isSingle ? (ITreeNode)selection.getFirstElement() : null;
	}
	
	public IStructuredSelection getSelection() {
		return selection;
	}
	
	/**
	 * Built on the first call and cached, so every later call returns the same list instance, and
	 * changes made by a caller remain visible.
	 */
	public List getObjects() {
		if (objects == null) {
			objects = new Vector();
			for (Iterator it = selection.iterator(); it.hasNext();) {
				ITreeNode node = (ITreeNode) it.next();
				objects.add(node.getObject());
			}			
		}
		return objects;
	}

	public boolean isEmpty() {
		return isEmpty;
	}
	public boolean isHomogenous() {
		return isHomogenous;
	}
	public boolean isSingle() {
		return isSingle;
	}
	public Object getHomogenousObject() {
		return homogenousObject;
	}
	public ITreeNode getSingleNode() {
		return singleNode;
	}
	
	/**
	 * Maps each wrapped object's runtime class to how many elements carry it. A node whose
	 * getObject returns null throws on getClass.
	 */
	private Hashtable examineSelection() {
		Hashtable map = new Hashtable();		
		if (selection == null) {
			return map;
		}
		for (Iterator it = selection.iterator(); it.hasNext();) {
			ITreeNode node = (ITreeNode) it.next();
			Object content = node.getObject();
			Class contentClass = content.getClass();
			
			Integer count = (Integer) map.get(contentClass);
			if (count == null) {
				count = 0;
			}
			map.put(contentClass, count.intValue() + 1);
		}	
		
		return map;
	}
	
}
