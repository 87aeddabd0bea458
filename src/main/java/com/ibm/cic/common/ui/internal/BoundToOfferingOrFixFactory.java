/*
 * Collects binding entries from extension configuration elements that target one offering or fix
 * id and version, and leaves it to subclasses to build each entry. Both finders walk every element
 * of every extension in array order. They keep elements whose tag, id attribute and version range
 * match, pass each one to the abstract createBindingEntry, and gather the non-null results in a
 * sorted set. The one-element extId array is an output only: it ends up holding the index of the
 * extension that gave the last accepted entry, or keeps its incoming value when nothing matches.
 */
package com.ibm.cic.common.ui.internal;

import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

abstract public class BoundToOfferingOrFixFactory {
	private static final String ATT_OFFERING_ID = "offeringId"; //$NON-NLS-1$

	private static final String ATT_OFFERING_VERSION = "offeringVersion"; //$NON-NLS-1$

	private static final String ATT_FIX_ID = "fixId"; //$NON-NLS-1$

	private static final String ATT_FIX_VERSION = "fixVersion"; //$NON-NLS-1$
	
	/**
	 * An element without an offeringId attribute never matches, because equals(null) is false;
	 * equal entries collapse in the TreeSet.
	 */
	protected SortedSet findOfferingBindings(String tagName, int[] extId, String targetOfferingId, Version targetOfferingVersion, IExtension[] extensions) {

		SortedSet returnValue = new TreeSet();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				if (tagName.equals(element.getName())) {
					if (targetOfferingId.equals(element.getAttribute(ATT_OFFERING_ID))) {
						if (inRange(targetOfferingVersion, element.getAttribute(ATT_OFFERING_VERSION))) {
							Object bindingEntry = createBindingEntry(element);
							if (bindingEntry != null) {
								returnValue.add(bindingEntry);
								// This is overwritten on each accepted entry, so a later extension
								// wins. It is updated even when the set already held an equal
								// entry and add left the set unchanged.
								extId[0] = i;
							}
						}
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Works the same way as findOfferingBindings, but matches the fixId and fixVersion attributes
	 * instead.
	 */
	protected SortedSet findFixBindings(String tagName, int[] extId, String targetFixId, Version targetFixVersion, IExtension[] extensions) {

		SortedSet returnValue = new TreeSet();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				if (tagName.equals(element.getName())) {
					if (targetFixId.equals(element.getAttribute(ATT_FIX_ID))) {
						if (inRange(targetFixVersion, element.getAttribute(ATT_FIX_VERSION))) {
							Object bindingEntry = createBindingEntry(element);
							if (bindingEntry != null) {
								returnValue.add(bindingEntry);
								extId[0] = i;
							}
						}
					}
				}
			}
		}
		return returnValue;
	}

	protected boolean inRange(Version offeringVersion, String licenseVersionRange) {
		try {
			VersionRange licenseRange = new VersionRange(licenseVersionRange);
			return licenseRange.isIncluded(offeringVersion);
		}catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Returning null makes the finders skip the element. Non-null results go into a TreeSet, so
	 * they must be Comparable with each other.
	 */
	abstract protected Object createBindingEntry(IConfigurationElement element);
}
