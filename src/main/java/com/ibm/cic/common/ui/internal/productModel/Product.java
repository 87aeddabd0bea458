package com.ibm.cic.common.ui.internal.productModel;

/**
 * One offering identity merged across all repositories: the versions and fixes of every fragment
 * with that identity, with the highest version marked recommended. It takes its identity,
 * information and type from the first fragment, and that fragment's repository as parent.
 */
public class Product extends ProductFragment {

	public Product(ProductFragment fragment) {
		super(fragment.getParent(), fragment.getIdentity(), fragment.getInformation(), fragment.getOfferingType());
	}
}
