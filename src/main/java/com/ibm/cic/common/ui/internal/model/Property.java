/*
 * Names a tree-node property; equality and hash follow the name, and a Property also equals a
 * String that holds the same name.
 */
package com.ibm.cic.common.ui.internal.model;

public class Property {
	private final String image;

	public Property(String name) {
		image = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Property) {
			Property other = (Property) obj;
			return image.equals(other.image);
		}
		if (obj == null) {
			return false;
		}
		return obj.equals(image);
	}

	@Override
	public int hashCode() {
		return image.hashCode();
	}

	@Override
	public String toString() {
		return image;
	}
}
