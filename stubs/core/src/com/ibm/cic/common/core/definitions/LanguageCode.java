/* Stand-in for the installer core's LanguageCode, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.definitions;

/** Languages by their ISO 639 code. */
public enum LanguageCode {
	ARABIC("ar"), HEBREW("he"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String id;

	LanguageCode(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
