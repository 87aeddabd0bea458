/*
 * Filters product-model tree nodes for a JFace viewer by offering type and by repository
 * writability. The constructor decodes a bit mask into a list of accepted offering types and two
 * repository flags. select unwraps each node, and checkFilters dispatches on the content's class.
 * Repositories and versions are judged by checkRepository. Fragments need an accepted type and at
 * least one passing version, and content of any other class is always shown.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.model.ITreeNode;

import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * This filter blocks the filtered offerings
 */
public class ProductOfferingFilter extends ViewerFilter {
	public static final int ORIGINAL = 0x01;
	public static final int CUSTOM = 0x02;
	public static final int LICENSE = 0x04;
	/**
	 * ALL_OFFERINGS is 0x07; for example, CUSTOM | WRITABLE_REPOSITORIES (0x12) keeps custom
	 * fragments backed by writable repositories.
	 */
	public static final int ALL_OFFERINGS = ORIGINAL | CUSTOM | LICENSE;

	public static final int READONLY_REPOSITORIES = 0x08;
	/**
	 * The singular names are aliases with the same bit values as the plural ones.
	 */
	public static final int READONLY_REPOSITORY = READONLY_REPOSITORIES;
	public static final int WRITABLE_REPOSITORIES = 0x10;
	public static final int WRITABLE_REPOSITORY = WRITABLE_REPOSITORIES;
	public static final int ALL_REPOSITORIES = READONLY_REPOSITORIES | WRITABLE_REPOSITORIES;

	private List offeringTypes = new Vector();
	private boolean useReadonlyRepos;
	private boolean useWritableRepos;

	/**
	 * Constructor
	 * 
	 * @param mask bit combination of the offering type and repository constants
	 */
	public ProductOfferingFilter(int mask) {
		// Each bit is tested on its own. Mask 0 accepts no type and neither repository kind, so
		// only nodes of other classes pass.
		if ((mask & ORIGINAL) == ORIGINAL)
			offeringTypes.add(OfferingProperty.Type.ORIGINAL);
		if ((mask & CUSTOM) == CUSTOM)
			offeringTypes.add(OfferingProperty.Type.CUSTOM);
		if ((mask & LICENSE) == LICENSE)
			offeringTypes.add(OfferingProperty.Type.LICENSE);

		useReadonlyRepos = (mask & READONLY_REPOSITORIES) == READONLY_REPOSITORIES;
		useWritableRepos = (mask & WRITABLE_REPOSITORIES) == WRITABLE_REPOSITORIES;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object,
	 * java.lang.Object)
	 */

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Every element is assumed to be an ITreeNode.
		ITreeNode node = (ITreeNode) element;

		Object content = node.getObject();

		return checkFilters(content);
	}

	private boolean checkFilters(Object content) {
		if (content instanceof ProductRepository) {
			IRepository repo = ((ProductRepository) content).getRepository();
			return checkRepository(repo);
		} else if (content instanceof ProductFragment) {
			ProductFragment fragment = (ProductFragment) content;

			// The type check comes first, so a fragment of an unlisted type is hidden whatever its
			// versions are.
			if (!offeringTypes.contains(fragment.getOfferingType()))
				return false;

			// a fragment is shown if any of its versions passes the filter
			ProductVersion[] versions = fragment.getProductVersions();
			// Each version is checked recursively, which applies the repository test. A fragment
			// with no versions is hidden.
			for (int ix = 0; ix < versions.length; ix++) {
				if (checkFilters(versions[ix]))
					return true;
			}

			return false;
		} else if (content instanceof ProductVersion) {
			ProductVersion version = (ProductVersion) content;

			IRepository repo = version.getOffering().getRepository();
			// A version whose offering has no repository is shown.
			if (repo != null) {
				return checkRepository(repo);
			}
		}

		return true;
	}

	private boolean checkRepository(IRepository repo) {
		// A repository counts as writable only if it reports writable and its status is OK. A
		// writable repository with a failing status is treated as read-only.
		boolean isWritable = repo.isWritable() && repo.getStatus(true, null).isOK();

		if (useWritableRepos && isWritable)
			return true;

		if (useReadonlyRepos && !isWritable)
			return true;

		return false;
	}
}
