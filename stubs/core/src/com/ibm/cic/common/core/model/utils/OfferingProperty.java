/* Stand-in for the installer core's OfferingProperty, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Version;

/**
 * Reads offering properties from an offering's or fix's file: type (original, custom or license),
 * comment, lineage ("id_version" items, comma-separated) and importEnabled (true or false).
 */
public class OfferingProperty {

	public enum Type {
		ORIGINAL(0, "Original"), LICENSE(1, "License"), CUSTOM(2, "Custom"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		private final int literal;
		private final String displayName;

		Type(int literal, String displayName) {
			this.literal = literal;
			this.displayName = displayName;
		}

		public int getLiteral() {
			return literal;
		}

		public String getDisplayName() {
			return displayName;
		}
	}

	/** An offering id at a version, one step of a custom offering's lineage. */
	public record VersionedId(String id, Version version) {
	}

	/** The type named by the "type" property; ORIGINAL when it is absent or unknown. */
	public static Type getType(IOffering offering) {
		String value = offering.getProperty("type"); //$NON-NLS-1$
		for (Type type : Type.values()) {
			if (type.name().equalsIgnoreCase(value == null ? null : value.trim())) {
				return type;
			}
		}
		return Type.ORIGINAL;
	}

	/** The offerings this one was made from, from "lineage" items "id_version"; bad items are skipped. */
	public static VersionedId[] getLineage(IOffering offering) {
		List<VersionedId> result = new ArrayList<>();
		String value = offering.getProperty("lineage"); //$NON-NLS-1$
		if (value != null) {
			for (String item : value.split(",")) { //$NON-NLS-1$
				int sep = item.lastIndexOf('_');
				try {
					result.add(new VersionedId(item.substring(0, sep).trim(), Version.parseVersion(item.substring(sep + 1).trim())));
				} catch (RuntimeException e) {
					// not "id_version": skipped
				}
			}
		}
		return result.toArray(new VersionedId[0]);
	}

	public static String getComment(IOffering offering) {
		return offering.getProperty("comment"); //$NON-NLS-1$
	}

	public static boolean isImportEnabled(IOfferingOrFix offeringOrFix) {
		return Boolean.parseBoolean(offeringOrFix.getProperty("importEnabled")); //$NON-NLS-1$
	}
}
