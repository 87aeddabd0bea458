/*
 * Collects offering versions, and the fixes attached to them, under one identity and parent
 * ProductRepository. Offerings enter through addVersion and fixes through addFix, and both go
 * through the inner ProductVersions map keyed by offering Version, which holds one ProductVersion
 * per distinct version. A fix whose offering version has not been seen gets a ProductVersion built
 * on a PhantomOffering, which a later real offering of that version replaces. Identity,
 * information and type can be reset from the first offering that carries information, so the label
 * and toString reflect that offering.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.utils.OfferingProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Version;

public class ProductFragment {
	private IIdentity identity;
	private Information info;
	private OfferingProperty.Type type; 

	private ProductVersions productVersions;
	private ProductRepository fParent;

	public ProductFragment(ProductRepository parent, IIdentity identity, Information info, OfferingProperty.Type type) {
		this.fParent = parent;
		productVersions = new ProductVersions(this);
		// If info is null here, ProductVersions.obtain may call init again with the first
		// offering's data.
		init(identity, info, type);
	}

	public ProductRepository getParent() {
		return fParent;
	}

	private void init(IIdentity id, Information i, OfferingProperty.Type t) {
		identity = id;
		info = i;
		type = t;	}

	public void addVersion(IOffering offering) {
		productVersions.obtain(offering);
	}

	public IIdentity getIdentity() {
		return identity;
	}

	public Information getInformation() {
		return info;
	}

	public OfferingProperty.Type getOfferingType() {
		return type;
	}

	public void addFix(IFix fix) {
		// offering is pre-requisite for fix
		Version offeringVersion = fix.getOfferingVersion();
		// The lookup uses this fragment's identity with the fix's offering version; find creates a
		// phantom version when none matches, so prodVer is never null.
		ProductVersion prodVer = productVersions.find(identity, offeringVersion);
		prodVer.addFix(fix);
	}


	/**
	 * Clears the recommended flag on every version, then sets it only on the highest Version, e.g.
	 * of 1.0 and 2.1 only 2.1 is flagged; with no versions nothing is flagged.
	 */
	public void markLatest() {
		ProductVersion latest = null;
		ProductVersion[] prodVers = getProductVersions();
		for (int ix = 0; ix < prodVers.length; ix++) {
			ProductVersion prodVer = prodVers[ix];
			prodVer.setRecommended(false);
			if (latest == null) {
				latest = prodVer;
			} else {
				if (prodVer.getVersion().compareTo(latest.getVersion()) > 0) {
					latest = prodVer;
				}
			}
		}
		if (latest != null) {
			latest.setRecommended(true);
		}
	}


	/**
	 * Matches by compareTo over all versions rather than by map key; returns null when nothing
	 * matches.
	 */
	public ProductVersion findVersion(Version version) {
		ProductVersion[] prodVers = getProductVersions();
		for (int jx = 0; jx < prodVers.length; jx++) {
			ProductVersion prodVer = prodVers[jx];
			if (prodVer.getVersion().compareTo(version) == 0) {
				return prodVer;
			}
		}
		return null;
	}


	public ProductVersion[] getProductVersions() {
		return productVersions.toArray();
	}

	/**
	 * Joins the non-empty name and the bracketed id with a space, e.g. name Foo and id bar give
	 * Foo [bar]; with neither, a fixed placeholder is used.
	 */
	public String getLabel() {
		StringBuffer sb = new StringBuffer();
		if (info != null && info.getName() != null && info.getName().length() > 0) {
			sb.append(info.getName());
		}
		if (identity != null && identity.getId() != null && identity.getId().length() > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append("[" + identity.getId() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (sb.length() == 0) {
			sb.append("(unnamed package)");
		}
		return sb.toString();
	}

	public boolean equals(Object obj) {
		if (! (obj instanceof ProductFragment)) {
			return false;
		}
		IIdentity other = ((ProductFragment)obj).getIdentity();
		// Equal only when both identity and parent repository match, while hashCode uses identity
		// alone, which stays consistent because equal fragments share an identity.
		if (identity.equals(other) && fParent.equals(((ProductFragment)obj).getParent())) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		return identity.hashCode();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<ProductFragment");
		if (info != null && info.getName() != null) {
			append(sb, "name", info.getName());
		}
		append(sb, "identity", identity.getId());
		append(sb, "type", type.getDisplayName());
		append(sb, "numProdVersions", Integer.toString(productVersions.toArray().length));
		sb.append("/>");
		return sb.toString();
	}

	private void append(StringBuffer sb, String attr, String val) {
		sb.append(" " + attr + "='"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(val);
		sb.append('\'');
	}

	/**
	 * Non-static so that obtain can read and reinitialise the enclosing fragment's info, identity
	 * and type.
	 */
	protected class ProductVersions {
		private ProductFragment fParentFragment;

		public ProductVersions(ProductFragment parent) {
			this.fParentFragment = parent;
		}

		/**
		 * Keyed by offering Version, so this fragment holds at most one ProductVersion per
		 * version.
		 */
		private Map map = new HashMap();

		public ProductVersion find(IIdentity offeringIdentity, Version offeringVersion) {
			// look for existing offering version
			ProductVersion prodVer = (ProductVersion)map.get(offeringVersion);
			if (prodVer == null) {
				// offering version not found, create phantom offering
				IOffering offering = new PhantomOffering(offeringIdentity, offeringVersion);
				// obtain product version which includes this phantom off
				prodVer = obtain(offering);
			}
			return prodVer;
		}

		/**
		 * Creates and stores a ProductVersion for an unseen version; for a known one, a real
		 * offering replaces a phantom but never the reverse, and otherwise the first offering is
		 * kept.
		 */
		ProductVersion obtain(IOffering offering) {
			Version offeringVersion = offering.getVersion();
			ProductVersion prodVer = (ProductVersion)map.get(offeringVersion);
			if (prodVer == null) {
				prodVer = new ProductVersion(fParentFragment, offering);
				map.put(offeringVersion, prodVer);
			} else {
				// promote phantom offering to real thing
				if (prodVer.getOffering() instanceof PhantomOffering && !(offering instanceof PhantomOffering)) {
					prodVer.replaceOffering(offering);
				}
			}
			// Only the first offering that brings Information fills in identity, info and type,
			// and only when the fragment has no information yet; later offerings do not overwrite
			// them.
			if (info == null && offering.getInformation() != null) {
				init(offering.getIdentity(), offering.getInformation(), OfferingProperty.getType(offering));
			}
			return prodVer;
		}

		/**
		 * Returns a new array in HashMap iteration order, which is unspecified, so callers needing
		 * an order must sort it.
		 */
		ProductVersion[] toArray() {
			Collection prodVers = map.values();
			return (ProductVersion[])prodVers.toArray(new ProductVersion[prodVers.size()]);
		}
	}
}
