/*
 * Wraps an IRepository and groups its offerings, updates and fixes into ProductFragments keyed by
 * offering identity. getProductFragments returns fragments only after inflate has filled them.
 * inflate first files every offering and update under the fragment for its identity, each as a
 * version of that fragment. It then attaches each fix to the fragment of the offering the fix
 * names, creating a fragment from a PhantomOffering when no offering with that identity was found.
 * Finally it marks the latest entries of each fragment. getLabel and toString give display and
 * debug text.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.IRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

/**
 * model object
 */
public class ProductRepository {

	private IRepository repository;
	/**
	 * Built with this repository as parent, so each fragment it creates refers back here.
	 */
	private ProductFragments productFragments = new ProductFragments(this);

	public ProductRepository(IRepository repository) {
		this.repository=repository;
	}
	
	public IRepository getRepository() {
		return repository;
	}

	// fetch all Product Fragments & Fixes
	public void inflate(IProgressMonitor monitor) {
		// The 20 units are split as 5 for offerings, 5 for updates, 1 after grouping and 9 for
		// fixes.
		monitor.beginTask(null, 20);
		try {
			// sub 1: offerings
			{
				List allOfferings = repository.getAllOfferings(new SubProgressMonitor(monitor, 5));
				// Updates join the same list, so they are grouped by identity exactly like base
				// offerings.
				allOfferings.addAll(repository.getAllUpdates(null, null, new SubProgressMonitor(monitor, 5)));
	
				Iterator it = allOfferings.iterator();
				while(it.hasNext()) {
					IOffering offering = (IOffering) it.next();
					// Offerings sharing an identity, such as several versions, all go to one
					// fragment; the first one seen creates it.
					ProductFragment prodFrag = productFragments.obtain(offering);
					prodFrag.addVersion(offering);
				}
				monitor.worked(1);
			}

			// sub 2: Fixes			
			List allFixes = repository.getAllFixes(new SubProgressMonitor(monitor, 9));
			Iterator fixIt = allFixes.iterator();
			while(fixIt.hasNext()) {
				IFix fix = (IFix) fixIt.next();
				
				IIdentity offeringIdentity = fix.getOfferingId();
				Version  offeringVersion = fix.getOfferingVersion();
				// Looks up by identity only; the version is used only when a phantom fragment must
				// be created.
				ProductFragment prodFrag = productFragments.find(offeringIdentity, offeringVersion);
				prodFrag.addFix(fix);
			}
			
			ProductFragment[] prodFrags = getProductFragments();
			for (int ix=0; ix < prodFrags.length; ix++) {
				// Runs after all versions and fixes are added, so each fragment sees its full set
				// before marking.
				prodFrags[ix].markLatest();
			}
			
		}
		finally {
			monitor.done();
		}
	}
	
	public ProductFragment[] getProductFragments() {
		return productFragments.toArray();
	}

	/**
	 * Null name gives the location; a name differing from the location gives, for example, Main
	 * (/repo); a name equal to the location gives just the name.
	 */
	public String getLabel() {
		String repName = repository.getName(), repLoc = repository.getLocationStr();
		if (repName == null) {
			return repLoc;
		}
		if (!repLoc.equals(repName)) {
			return repository.getName() + " (" + repLoc + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return repName;
	}
	
	public String toString() {		
		StringBuffer sb = new StringBuffer();
		sb.append("<ProductRepository repository='"); //$NON-NLS-1$
		sb.append(repository.getLocationStr());
		sb.append("'/>"); //$NON-NLS-1$
		return sb.toString();
	}

	/* internal class to create/house held ProductFragments */  
	private class ProductFragments { 
		private Map map = new HashMap();
        private ProductRepository fParent;
			
		ProductFragments(ProductRepository parent) {
            fParent = parent;
		}
		
		/**
		 * If a fragment exists for the identity, the version is ignored and that fragment is
		 * returned.
		 */
		ProductFragment find(IIdentity offeringIdentity, Version offeringVersion) {

			ProductFragment prodFrag = (ProductFragment) map.get(offeringIdentity);
			if (prodFrag == null) {
				IOffering offering = new PhantomOffering(offeringIdentity, offeringVersion);
				prodFrag = obtain(offering);
			}
			return prodFrag;
		}
		
		/**
		 * A new fragment takes its identity, information and offering type from the first offering
		 * seen with that identity; later offerings with the same identity reuse it unchanged.
		 */
		ProductFragment obtain(IOffering offering) {
			IIdentity offeringIdentity = offering.getIdentity();
			ProductFragment prodFrag = (ProductFragment) map.get(offeringIdentity);
			if (prodFrag == null) {
				prodFrag = new ProductFragment(fParent, offering.getIdentity(), offering.getInformation(), 
				    OfferingProperty.getType(offering));

				map.put(offeringIdentity, prodFrag);
			}
			return prodFrag;
		}	

		/**
		 * HashMap order, so callers get fragments in no set order; the tree's order comes from
		 * ProductSorter.
		 */
		ProductFragment[] toArray() {
			Collection prodFrags = map.values();
			return (ProductFragment[]) 
				prodFrags.toArray(new ProductFragment[prodFrags.size()]);
		}
	}
}
