/*
 * Wraps an IFix for the product views, giving it a label, a debug string, and equality and hashing
 * that delegate to the wrapped fix, so wrappers of equal fixes match as node and map keys. It also
 * adapts to the fix itself or to the fix's repository.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.core.runtime.IAdaptable;

public class ProductFix implements IAdaptable {
	private IFix fix;

	public ProductFix(IFix fix) {
		this.fix = fix;
	}

	public IFix getFix() {
		return fix;
	}

	/**
	 * Returns the version text from the fix's Information, or an empty string when the
	 * information, or its version, is null or empty.
	 */
	public String getDisplayableVersion() {
		String displayableVersion = "";
		Information info = fix.getInformation();
		if (info != null) {
			String version = info.getVersion();
			if ((version != null) && (version.length() > 0)) {
				displayableVersion = version;
			}
		}
		return displayableVersion;
	}


	public String getLabel() {
		String displayableVersion = getDisplayableVersion();
		if (displayableVersion.length() > 0) {
			return fix.getName() + " " + displayableVersion; //$NON-NLS-1$
		} else {
			// Without informational version text the label falls back to the fix's Version, as
			// name, a space, then that Version's string.
			return fix.getName() + " " + fix.getVersion().toString(); //$NON-NLS-1$
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<ProductFix");
		append(sb, "fixId", fix.getIdentity().getId());
		append(sb, "fixVer", fix.getVersion().toString());
		append(sb, "offeringId", fix.getOfferingId().getId());
		append(sb, "offeringVer", fix.getOfferingVersion().toString());
		sb.append("/>");
		return sb.toString();
	}

	private void append(StringBuffer sb, String attr, String val) {
		sb.append(" " + attr + "='"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(val);
		sb.append('\'');
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ProductFix)) {
			return false;
		}
		IFix other = ((ProductFix)obj).getFix();
		return fix.equals(other);
	}

	public int hashCode() {
		return fix.hashCode();
	}

	/**
	 * Only IOfferingOrFix and IRepository are supported; any other adapter class yields null.
	 */
	public Object getAdapter(Class adapter) {
		if (IOfferingOrFix.class.equals(adapter)) {
			return getFix();
		}
		if (IRepository.class.equals(adapter)) {
			return getFix().getRepository();
		}
		return null;
	}
}
