/*
 * Wraps one offering as a version entry under a ProductFragment parent, keeping a recommended
 * flag, the offering's lineage and the fixes added to it, with duplicate fixes merged by fix id
 * and version. Text shown to users comes from the offering's information version, or else its OSGi
 * version. Equality needs the same offering and the same parent, and adaptation hands out the
 * offering or its repository.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.IRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.osgi.framework.Version;

public class ProductVersion implements IAdaptable {

	private IOffering offering;
	private boolean isRecommended = false;
	private Fixes productFixes = new Fixes();
	private OfferingProperty.VersionedId[] contributors;
	private ProductFragment fParent;

	/**
	 * @param parent
	 * @param offering2
	 */
	public ProductVersion(ProductFragment parent, IOffering offering2) {
		offering = offering2;
		this.fParent = parent;
		// Lineage is read once here; replaceOffering swaps the offering but leaves these
		// contributors as they were.
		contributors = OfferingProperty.getLineage(offering);
	}

	public ProductFragment getParent() {
		return this.fParent;
	}

	/**
	 * @param b
	 */
	public void setRecommended(boolean b) {
		isRecommended = b;
	}

	public void replaceOffering(IOffering realOffering) {
		offering = realOffering;
	}

	/********************************************
	 * Simple accessors *
	 ********************************************/
	public IOffering getOffering() {
		return offering;
	}

	public OfferingProperty.Type getOfferingType() {
		return OfferingProperty.getType(offering);
	}

	public Version getVersion() {
		return offering.getVersion();
	}

	/**
	 * Get a version of the offering that will be displayed to the user.
	 */
	public String getDisplayableVersion() {
		Information info = offering.getInformation();
		if (info != null) {
			String displayableVersion = info.getVersion();
			// A null Information or an empty version string falls through, so an offering whose
			// information version is blank shows its OSGi version, such as "1.2.0".
			if (displayableVersion != null && displayableVersion.length() > 0)
				return displayableVersion;
		}

		return getVersion().toString();

	}

	public boolean isRecommended() {
		return isRecommended;
	}

	public void addFix(IFix fix) {
		// obtain returns the existing ProductFix when one with the same id and version is already
		// held, so adding the same fix twice keeps a single entry; the returned object is not
		// needed here.
		productFixes.obtain(fix);
	}

	public ProductFix[] getProductFixes() {
		return productFixes.toArray();
	}

	public OfferingProperty.VersionedId[] getProductContributors() {
		return contributors;
	}

	/********************************************
	 * Overrides of superclass methods *
	 ********************************************/

	public String getLabel() {
		return getDisplayableVersion();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<ProductVersion"); //$NON-NLS-1$
		append(sb, "offeringId", offering.getIdentity().getId()); //$NON-NLS-1$
		append(sb, "offeringVer", offering.getVersion().toString()); //$NON-NLS-1$
		append(sb, "isRecommended", Boolean.toString(isRecommended)); //$NON-NLS-1$
		// The count comes from a freshly built array of the held fixes.
		append(sb, "numFixes", Integer.toString(productFixes.toArray().length)); //$NON-NLS-1$
		sb.append("/>"); //$NON-NLS-1$
		return sb.toString();
	}

	private void append(StringBuffer sb, String attr, String val) {
		sb.append(" " + attr + "='"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(val);
		sb.append('\'');
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ProductVersion)) {
			return false;
		}

		IOffering other = ((ProductVersion) obj).getOffering();
		// Both the offering and the parent must match; a version with a null parent throws here
		// when compared with another ProductVersion. hashCode uses only the offering, which equal
		// objects always share.
		if (offering.equals(other)
				&& fParent.equals((((ProductVersion) obj).getParent()))) {
			return true;
		}

		return false;
	}

	public int hashCode() {
		return offering.hashCode();
	}

	private static class Fixes {

		/**
		 * Maps each "id|version" key to its ProductFix; a fix with id "fix.a" and version 1.0.0
		 * gets the key "fix.a|1.0.0", and a null id becomes "null".
		 */
		private Map map = new HashMap();

		ProductFix obtain(IFix fix) {
			String key = getKey(fix.getIdentity(), fix.getVersion());
			ProductFix prodFix = (ProductFix) map.get(key);
			if (prodFix == null) {
				prodFix = new ProductFix(fix);
				map.put(key, prodFix);
			}
			return prodFix;
		}

		private String getKey(IIdentity id, Version version) {
			StringBuffer sb = new StringBuffer(String.valueOf(id.getId()));
			sb.append('|');
			sb.append(version.toString());
			return sb.toString();
		}

		ProductFix[] toArray() {
			Collection prodFixes = map.values();
			// Order follows HashMap iteration, not the order fixes were added.
			return (ProductFix[]) prodFixes.toArray(new ProductFix[prodFixes
					.size()]);
		}

	}

	/**
	 * Obtain adapter for this class. Returns the offering when adapted to
	 * IOfferingOrFix, or the offering's repository when adapted to IRepository.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		if (IOfferingOrFix.class.equals(adapter)) {
			return getOffering();
		}

		if (IRepository.class.equals(adapter)) {
			return getOffering().getRepository();
		}
		// Any adapter type other than the two above gets null.
		return null;
	}

}
