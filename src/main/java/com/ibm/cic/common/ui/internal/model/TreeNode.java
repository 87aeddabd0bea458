/*
 * Tree node that wraps a model object, links to a fixed parent, keeps an ordered child list and a
 * map of named properties, and tells registered listeners when a property's value actually
 * changes. Children and properties are created lazily, so a new node has neither. setProperty and
 * removeProperty update the map and then call firePropertyChangedEvent, which notifies the
 * listeners held by the inherited EventManager.
 */
package com.ibm.cic.common.ui.internal.model;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import org.eclipse.core.commands.common.EventManager;

public class TreeNode extends EventManager implements ITreeNode {

    private Object model;
    private final ITreeNode parent;
    /**
     * Null until the first addChild or removeChildren.
     */
    private Vector children;
    /**
     * Null until the first setProperty. Hashtable rejects null keys and values, and setProperty
     * sends a null value to removeProperty instead.
     */
    private Map properties;

    public TreeNode(Object content, ITreeNode parent) {
        this.model = content;
        this.parent = parent;
    }

    @Override
    public Object getObject() {
        return this.model;
    }

    protected void updateObject(Object newObject) {
        this.model = newObject;
    }

    @Override
    public boolean isSameObject(ITreeNode other) {
        //getObject can return null
        return Objects.equals(getObject(), other.getObject());
    }

    @Override
    public ITreeNode getParent() {
        return this.parent;
    }

    @Override
    public ITreeNode getGreatGrampa() {
        // Follows parent links up to the root; a node with no parent returns itself.
        ITreeNode node = this;
        while (node.getParent() != null)
            node = node.getParent();
        return node;
    }

    @Override
    public boolean isAncestor(ITreeNode ancestorCandidate) {
        ITreeNode ancestor;
        //getObject() can return null.
        Object candidateObject = ancestorCandidate.getObject();
        // Walks up the parents and stops at the first one whose object matches; a null object
        // matches only a null object.
        for (ancestor = getParent(); ancestor != null &&
            !Workarounds.objectsEqual(candidateObject, ancestor.getObject()); ancestor = ancestor.getParent()) {
            ;
        }
        // The loop leaves ancestor non-null only when it stopped on a match.
        if (ancestor != null)
            return true;
        return false;
    }

    @Override
    public boolean hasChildren() {
        if (children != null && children.size() > 0)
            return true;
        return false;
    }

    @Override
    public ITreeNode[] getChildren() {
        // Returns a new array on each call, so changing it does not touch the node.
        return children != null ? (ITreeNode[]) children.toArray(new ITreeNode[children.size()]) : new ITreeNode[0];
    }

    @Override
    public List getChildList() {
        // Returns the live Vector, not a copy: later addChild calls show in it, but after
        // removeChildren it still holds the old children.
        return children != null ? children : Collections.EMPTY_LIST;
    }

    @Override
    public ITreeNode addChild(ITreeNode child) {
        if (this.children == null)
            this.children = new Vector();
        children.add(child);
        return child;
    }

    @Override
    public List removeChildren() {
        // A node that never had children returns a new empty list. The old list is handed over
        // whole and replaced, so the caller owns the removed children.
        if (this.children == null)
            this.children = new Vector();

        List old = this.children;
        this.children = new Vector();
        return old;
    }

    @Override
    public void setProperty(Property property, Object newValue) {
        if (this.properties == null)
            properties = new Hashtable();

        // Outcomes: null over null does nothing; null over a value removes it with one event; a
        // value equal to the stored one does nothing; anything else is stored with one event.
        // Setting Boolean.TRUE twice therefore fires once.
        Object oldValue = properties.get(property);

        boolean oldIsNull = oldValue == null;
        boolean newIsNull = newValue == null;
        if (oldIsNull && newIsNull)
            return;

        if (newIsNull) {
            // removeProperty fires its own event.
            this.removeProperty(property);
        } else if (oldIsNull || !newValue.equals(oldValue)) {
            properties.put(property, newValue);
            // Fires only when the value changed.
            firePropertyChangedEvent(property);
        }
    }

    @Override
    public void setProperty(Property p, boolean val) {
        // Boxes to Boolean.TRUE or Boolean.FALSE, so repeating the same value compares equal and
        // fires nothing.
        setProperty(p, Boolean.valueOf(val));
    }

    @Override
    public Object getProperty(Property p) {
        if (this.properties == null)
            return null;
        return properties.get(p);
    }

    @Override
    public Object getProperty(Property p, Object defaultValue) {
        Object value = getProperty(p);
        if (value == null)
            return defaultValue;
        return value;
    }

    @Override
    public String getStringProperty(Property p) {
        Object value = getProperty(p);
        if (value instanceof String)
            return (String) value;
        return null;
    }

    @Override
    public boolean getBoolProperty(Property p) {
        // An absent property reads as false. A stored value that is not a Boolean makes the cast
        // throw ClassCastException.
        Boolean value = (Boolean) getProperty(p, Boolean.FALSE);
        return value.booleanValue();
    }

    @Override
    public void removeProperty(Property p) {
        if (this.properties == null)
            return;

        // Fires only when something was stored, so removing an absent property is silent.
        if (properties.get(p) != null) {
            properties.remove(p);
            firePropertyChangedEvent(p);
        }
    }

    @Override
    public void addListener(IPropertyChangeListener listener) {
        // Registration goes to the inherited EventManager list, which firePropertyChangedEvent
        // reads.
        addListenerObject(listener);
    }

    @Override
    public void removeListener(IPropertyChangeListener listener) {
        removeListenerObject(listener);
    }

    public void firePropertyChangedEvent(Property property) {
        // Listeners are called directly on the caller's thread; if one throws, the exception
        // reaches the caller and the rest are not called.
        Object[] listeners = getListeners();
        for (Object element : listeners) {
            IPropertyChangeListener listener = (IPropertyChangeListener) element;
            listener.propertyChanged(this, property);
        }
    }

    @Override
    public String toString() {
        // A null wrapped object shows as "null".
        String modelTypeName = String.valueOf(this.model != null ? this.model.getClass() : null);
        // Keeps only the simple class name: for a node wrapping the String "abc", "class
        // java.lang.String" becomes "String", giving "TreeNode wrapping String object abc".
        int lastDot = modelTypeName.lastIndexOf('.');
        modelTypeName = modelTypeName.substring(lastDot + 1);
        String contentImage = String.valueOf(this.model);
        return "TreeNode" + " wrapping " + modelTypeName + " object " + contentImage; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

}
