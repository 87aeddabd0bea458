package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content for a viewer whose input is a ProductModel; every element is an ITreeNode under
 * getRoot(). The product view shows products, their versions and fixes; the repository view shows
 * repositories, their packages, versions and fixes. "Latest only" keeps the recommended version of
 * each package; fixes, and the feature groups of a version with their features, can be left out.
 * Children are rebuilt on every request, so a refreshed viewer follows the model; a node is reused
 * as long as its model object is the same.
 */
public abstract class BaseProductContentProvider implements ITreeContentProvider {

	private final boolean showProductView;
	private final boolean showLatestOnlyView;
	private final boolean showFixes;
	private final boolean showFeatures;

	public BaseProductContentProvider(boolean showProductView, boolean showLatestOnlyView) {
		this(showProductView, showLatestOnlyView, true, true);
	}

	public BaseProductContentProvider(boolean showProductView, boolean showLatestOnlyView, boolean showFixes,
			boolean showFeatures) {
		this.showProductView = showProductView;
		this.showLatestOnlyView = showLatestOnlyView;
		this.showFixes = showFixes;
		this.showFeatures = showFeatures;
	}

	/**
	 * The node wrapping the viewer input, or null while there is no input.
	 */
	protected abstract ITreeNode getRoot();

	public abstract Product[] getProducts();

	protected boolean getShowProductView() {
		return showProductView;
	}

	/**
	 * Returns a new node for the element, not yet added to the parent.
	 */
	protected ITreeNode createChildNode(ITreeNode parent, Object element) {
		return new TreeNode(element, parent);
	}

	public ITreeNode getNode(Object element) {
		return getNode(getRoot(), element);
	}

	/**
	 * Returns the child node of parent whose object equals the element, or null when there is none.
	 */
	public ITreeNode getNode(ITreeNode parent, Object element) {
		if (parent == null) {
			return null;
		}
		for (Iterator it = parent.getChildList().iterator(); it.hasNext();) {
			ITreeNode child = (ITreeNode) it.next();
			if (element.equals(child.getObject())) {
				return child;
			}
		}
		return null;
	}

	public Object[] getElements(Object inputElement) {
		return getRoot() == null ? new Object[0] : getChildren(getRoot());
	}

	public Object[] getChildren(Object parentElement) {
		ITreeNode parent = (ITreeNode) parentElement;
		List oldChildren = parent.removeChildren();
		Object[] objects = getChildObjects(parent.getObject());
		for (int ix = 0; ix < objects.length; ix++) {
			ITreeNode child = null;
			for (Iterator it = oldChildren.iterator(); it.hasNext() && child == null;) {
				ITreeNode old = (ITreeNode) it.next();
				if (old.getObject() == objects[ix]) {
					child = old;
				}
			}
			parent.addChild(child != null ? child : createChildNode(parent, objects[ix]));
		}
		return parent.getChildren();
	}

	public Object getParent(Object element) {
		ITreeNode parent = ((ITreeNode) element).getParent();
		return parent == getRoot() ? null : parent;
	}

	public boolean hasChildren(Object element) {
		return getChildObjects(((ITreeNode) element).getObject()).length > 0;
	}

	private Object[] getChildObjects(Object object) {
		if (object instanceof ProductModel) {
			return showProductView ? (Object[]) getProducts() : ((ProductModel) object).getProductRepositories();
		}
		if (object instanceof ProductRepository) {
			return ((ProductRepository) object).getProductFragments();
		}
		if (object instanceof ProductFragment) {
			List versions = new ArrayList();
			ProductVersion[] all = ((ProductFragment) object).getProductVersions();
			for (int ix = 0; ix < all.length; ix++) {
				if (!showLatestOnlyView || all[ix].isRecommended()) {
					versions.add(all[ix]);
				}
			}
			return versions.toArray();
		}
		if (object instanceof ProductVersion) {
			ProductVersion version = (ProductVersion) object;
			List children = new ArrayList();
			if (showFixes) {
				children.addAll(Arrays.asList(version.getProductFixes()));
			}
			if (showFeatures) {
				children.addAll(Arrays.asList(version.getOffering().getFeatureGroups()));
			}
			return children.toArray();
		}
		if (object instanceof IFeatureGroup) {
			return ((IFeatureGroup) object).getFeatures();
		}
		return new Object[0];
	}
}
