/*
 * Keeps a set of property-change listeners for each tree node and notifies a node's set when one
 * of its properties changes. A set is made on the first add and dropped when its last listener is
 * removed, so the map never holds an empty set.
 */
package com.ibm.cic.common.ui.internal.model;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.util.SafeRunnable;

class PropertyChangeListenerSets {
	private final Map node2listenerSet;

	public PropertyChangeListenerSets() {
		node2listenerSet = new Hashtable();
	}

	public void addListener(ITreeNode node, IPropertyChangeListener listener) {
		Set listenerSet = (Set) node2listenerSet.get(node);
		if (listenerSet == null) {
			listenerSet = new HashSet();
			node2listenerSet.put(node, listenerSet);
		}
		// A HashSet ignores a listener already registered for this node, and the order of
		// notification is not defined.
		listenerSet.add(listener);
	}

	public void removeListener(ITreeNode node, IPropertyChangeListener listener) {
		Set listenerSet = (Set) node2listenerSet.get(node);
		if (listenerSet != null) {
			listenerSet.remove(listener);
			if (listenerSet.isEmpty()) {
				node2listenerSet.remove(node);
			}
		}
	}

	public void firePropertyChangedEvent(final ITreeNode node, final Property property) {
		Set listenerSet = (Set) node2listenerSet.get(node);
		if (listenerSet == null) {
			return;
		}
		Iterator it = listenerSet.iterator();
		while (it.hasNext()) {
			final IPropertyChangeListener listener = (IPropertyChangeListener) it.next();
			// SafeRunnable catches what a listener throws, so the remaining listeners are still
			// called.
			SafeRunnable.run(new SafeRunnable() {
				@Override
				public void run() {
					listener.propertyChanged(node, property);
				}
			});
		}
	}

}
