/*
 * Supplies tree nodes for a viewer whose input is a ProductModel, wrapping that input in a new
 * root TreeNode each time the input changes. getNode first asks the base class for an existing
 * node and, when there is none, chooses by object kind and by the product-view flag whether to add
 * the object under the given parent or to locate it through the model. In the non-product view,
 * versions and fixes are placed under nodes for their owning repository and fragment, and those
 * nodes are created on demand.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.TreeNode;

import org.eclipse.jface.viewers.Viewer;

public class ProductContentProvider extends BaseProductContentProvider {
	private ITreeNode root;

	public ProductContentProvider(boolean showProductView, boolean showLatestOnlyView) {
		super(showProductView, showLatestOnlyView);
	}

	public ProductContentProvider(boolean showProductView, boolean showLatestOnlyView, boolean showFixes) {
		super(showProductView, showLatestOnlyView, showFixes, false);
	}

	protected ITreeNode getRoot() {
		return root;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput == null) {
			root = null;
		} else {
			root = new TreeNode(newInput, null);
		}
	}

	public Product[] getProducts() {
		// Assumes inputChanged last received a ProductModel; before any input, or after a null
		// input, root is null and this throws NullPointerException.
		ProductModel prodModel = (ProductModel)root.getObject();
		return prodModel.getProducts();
	}

	public ITreeNode getNode(ITreeNode parentNode, Object object) {
		// The fallback below runs only when the base lookup finds nothing for this parent and
		// object.
		ITreeNode node = super.getNode(parentNode, object);
		if (node == null) {
			if (object instanceof ProductRepository) {
				if (getShowProductView()) {
					return null; // no repositories in product view mode
				}
				node = parentNode.addChild(createChildNode(parentNode, object));
			} else if (object instanceof ProductFragment) {
				if (getShowProductView()) {
					node = parentNode.addChild(createChildNode(parentNode, object));
				}
			} else if (object instanceof ProductVersion) {
				if (getShowProductView()) {
					node = parentNode.addChild(createChildNode(parentNode, object));
				} else {
					// Outside product view the given parent is ignored: the version goes under its
					// own repository and fragment nodes, found by searching the model.
					node = getProductVersionNode((ProductVersion)object);
				}
			} else if (object instanceof ProductFix) {
				if (getShowProductView()) {
					node = parentNode.addChild(createChildNode(parentNode, object));
				} else {
					node = getProductFixNode((ProductFix)object);
				}
			}
		}
		return node;
	}


	/**
	 * Linear search over every repository, fragment and version using ProductVersion.equals, where
	 * the first match fixes the path. Returns null when the version is in no fragment, so getNode
	 * returns null too.
	 */
	private ITreeNode getProductVersionNode(ProductVersion prodVer) {
		ProductModel prodModel = (ProductModel)root.getObject();
		ProductRepository[] prodRepos = prodModel.getProductRepositories();
		for (int ix = 0; ix < prodRepos.length; ix++) {
			ProductFragment[] prodFrags = prodRepos[ix].getProductFragments();
			for (int jx = 0; jx < prodFrags.length; jx++) {
				ProductVersion[] prodVers = prodFrags[jx].getProductVersions();
				for (int kx = 0; kx < prodVers.length; kx++) {
					if (prodVers[kx].equals(prodVer)) {
						return getProductVersionNode(prodRepos[ix], prodFrags[jx], prodVer);
					}
				}
			}
		}
		return null;
	}



	private ITreeNode getProductVersionNode(ProductRepository repository, ProductFragment fragment, ProductVersion version) {
		ITreeNode repoNode = this.getNode(repository);
		// Fragment and version nodes are looked up under their parents and added only when absent,
		// so repeated calls reuse the same path.
		ITreeNode fragNode = super.getNode(repoNode, fragment);
		if (fragNode == null) {
			fragNode = repoNode.addChild(createChildNode(repoNode, fragment));
		}
		ITreeNode verNode = super.getNode(fragNode, version);
		if (verNode == null) {
			verNode = fragNode.addChild(createChildNode(fragNode, version));
		}
		return verNode;
	}


	/**
	 * Same search as for versions, one level deeper through each version's fixes; null when the
	 * fix appears nowhere in the model.
	 */
	private ITreeNode getProductFixNode(ProductFix prodFix) {
		ProductModel prodModel = (ProductModel)root.getObject();
		ProductRepository[] prodRepos = prodModel.getProductRepositories();
		for (int ix = 0; ix < prodRepos.length; ix++) {
			ProductFragment[] prodFrags = prodRepos[ix].getProductFragments();
			for (int jx = 0; jx < prodFrags.length; jx++) {
				ProductVersion[] prodVers = prodFrags[jx].getProductVersions();
				for (int kx = 0; kx < prodVers.length; kx++) {
					ProductFix[] prodFixes = prodVers[kx].getProductFixes();
					for (int lx = 0; lx < prodFixes.length; lx++) {
						if (prodFixes[lx].equals(prodFix)) {
							return getProductFixNode(prodRepos[ix], prodFrags[jx], prodVers[kx], prodFix);
						}
					}
				}
			}
		}
		return null;
	}

	private ITreeNode getProductFixNode(ProductRepository repository, ProductFragment fragment, ProductVersion version, ProductFix prodFix) {
		// The fix hangs under its version node, which is built through the repository and fragment
		// path when needed.
		ITreeNode verNode = getProductVersionNode(repository, fragment, version);
		ITreeNode fixNode = super.getNode(verNode, prodFix);
		if (fixNode == null) {
			fixNode = verNode.addChild(createChildNode(verNode, prodFix));
		}
		return fixNode;
	}
}
