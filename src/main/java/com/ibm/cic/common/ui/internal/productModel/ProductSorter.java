/*
 * Orders product tree nodes by category, which ViewerSorter compares before labels. Repository
 * nodes rank by repository type: directory, then jar, then remote, then any other. Fragment nodes
 * rank custom, then original, then license. Any other node gets category 0.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.DirectoryRepository;
import com.ibm.cic.common.core.repository.JarRepository;
import com.ibm.cic.common.core.repository.RemoteRepository;
import com.ibm.cic.common.ui.internal.model.ITreeNode;

import org.eclipse.jface.viewers.ViewerSorter;

/*
 * Sorter for the product tree
 */

public class ProductSorter extends ViewerSorter {
	
	/**
	 * Lower category numbers sort earlier.
	 */
	private static final int REPO_CAT_DIR    = 0;
	private static final int REPO_CAT_ZIP    = 1;
	private static final int REPO_CAT_REMOTE = 2;
	private static final int REPO_CAT_OTHER  = 3;

	/**
	 * Custom offerings rank first even though their type literal is 2.
	 */
	private static final int OFFR_CAT_CUSTOM = 0;
	private static final int OFFR_CAT_ORIGINAL  = 1;
	private static final int OFFR_CAT_LICENSE  = 2;
	
	public int category(Object element) {
		ITreeNode node = (ITreeNode) element;
		Object content = node.getObject();
		
		if (content instanceof ProductRepository) {
			String type = ((ProductRepository) content)
				.getRepository().getRepositoryInfo().getType();
			
			// Matches the type against each constant ignoring case.
			if (type.equalsIgnoreCase(DirectoryRepository.REPOSITORY_TYPE)) {
				return REPO_CAT_DIR;
			}
			if (type.equalsIgnoreCase(JarRepository.REPOSITORY_TYPE)) {
				return REPO_CAT_ZIP;
			}
			if (type.equalsIgnoreCase(RemoteRepository.REPOSITORY_TYPE)) {
				return REPO_CAT_REMOTE;
			}
			return REPO_CAT_OTHER;
		}

		if (content instanceof ProductFragment) {				
			ProductFragment frag = (ProductFragment) content;
			
			OfferingProperty.Type type = frag.getOfferingType();
			// Maps literal 0 to original, 1 to license and 2 to custom; any other literal falls
			// through to the final return 0, the same rank as custom.
			switch (type.getLiteral()) {
			case 0:
				return OFFR_CAT_ORIGINAL;				
			case 1:
				return OFFR_CAT_LICENSE;				
			case 2:
				return OFFR_CAT_CUSTOM;				
			}
		}
		return 0;
	}

	//share compare(viewer,a,b) from base class
}
