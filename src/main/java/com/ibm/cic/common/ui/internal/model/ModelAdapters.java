/*
 * Groups ModelAdapter instances by the content class each reports, and routes reads and writes for
 * a tree node to the group whose class accepts the node's object. Writes reach every adapter in
 * that group, and a property-changed event fires if any accepted; reads return the first non-null
 * value. Only one group is used per node, chosen by Hashtable key order.
 */
package com.ibm.cic.common.ui.internal.model;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Delegate to model adapters
 * 
 */
public class ModelAdapters {

	private Map contentAdapterSets = new Hashtable();// key=Class type,
														// value=Set of
														// ModelAdapters

	public void add(ModelAdapter adapter) {
		Class contentType = adapter.getContentType();
		Set adapterSet = (Set) contentAdapterSets.get(contentType);
		if (adapterSet == null) {
			adapterSet = new HashSet();
			contentAdapterSets.put(contentType, adapterSet);
		}
		adapterSet.add(adapter);
	}

	public void remove(ModelAdapter adapter) {
		Class contentType = adapter.getContentType();
		Set adapterSet = (Set) contentAdapterSets.get(contentType);
		if (adapterSet != null) {
			adapterSet.remove(adapter);
			// Dropping empty sets stops getAdapterSet from settling on a type with no adapters
			// while another type could still match.
			if (adapterSet.isEmpty())
				contentAdapterSets.remove(contentType);
		}
	}

	public boolean write(ITreeNode node, Property property, Object value) {
		boolean ret = false;
		Set adapterSet = getAdapterSet(node);
		if (adapterSet == null)
			return false;
		for (Iterator it = adapterSet.iterator(); it.hasNext();) {
			ModelAdapter adapter = (ModelAdapter) it.next();
			// Using |= rather than || means every adapter receives the write, even after one has
			// accepted it.
			ret |= adapter.write(node, property, value);
		}
		if (ret)
			((TreeNode) node).firePropertyChangedEvent(property);
		return ret;
	}

	public Object read(ITreeNode node, Property property) {
		Set adapterSet = getAdapterSet(node);
		if (adapterSet == null)
			return null;
		for (Iterator it = adapterSet.iterator(); it.hasNext();) {
			ModelAdapter adapter = (ModelAdapter) it.next();
			// HashSet order is unspecified, so if several adapters return values, which one wins
			// is not fixed.
			Object value = adapter.read(node, property);
			if (value != null)
				return value;
		}
		return null;
	}

	private Set getAdapterSet(ITreeNode node) {
		Set adapterSet = null;
		Object content = node.getObject();
		for (Iterator it = contentAdapterSets.keySet().iterator(); it.hasNext();) {
			Class contentType = (Class) it.next();
			if (contentType.isInstance(content)) {
				adapterSet = (Set) contentAdapterSets.get(contentType);
				break;
			}
		}
		return adapterSet;
	}
}
