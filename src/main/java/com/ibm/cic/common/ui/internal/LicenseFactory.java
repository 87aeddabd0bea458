/*
 * Decides which license texts apply to an offering or fix, using the licenseText extension point,
 * and loads those texts per locale. findLicenseTextFor gathers bindings through the base class
 * finders and takes the extension that supplied the last accepted binding. It then pairs that
 * extension's license elements of the chosen type with bindings by licenseId, and builds License
 * objects whose label, grouping, primary flag and sub-groups come from the binding. Each License
 * reads its file lazily through the $nl$ lookup of its contributing bundle, strips a UTF-8 byte
 * order mark, and caches the text and file path per locale. getInstance hands out one shared
 * factory.
 */
package com.ibm.cic.common.ui.internal;

import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class LicenseFactory extends BoundToOfferingOrFixFactory {
    private static final String TAG_LICENSE_TEXT = "licenseText"; //$NON-NLS-1$
    private static final String TAG_LICENSE = "license"; //$NON-NLS-1$
    private static final String TAG_LICENSE_OFFERING_BINDING = "licenseOfferingBinding"; //$NON-NLS-1$
    private static final String TAG_LICENSE_FIX_BINDING = "licenseFixBinding"; //$NON-NLS-1$
    private static final String ATT_LICENSE_ID = "licenseId"; //$NON-NLS-1$
    private static final String ATT_GROUPING = "grouping"; //$NON-NLS-1$
    private static final String ATT_PRIMARY = "primary"; //$NON-NLS-1$
    private static final String ATT_FILE = "file"; //$NON-NLS-1$
    private static final String ATT_LABEL = "label"; //$NON-NLS-1$
    private static final String ATT_LICENSE_TYPE = "licenseType"; //$NON-NLS-1$
    /**
     * These values are matched exactly against the licenseType attribute of license elements in
     * findLicenseTextFor.
     */
    public static final String LICENSE_TYPE_PERMANENT = "PERMANENT"; //$NON-NLS-1$
    public static final String LICENSE_TYPE_FLOATING = "FLOATING"; //$NON-NLS-1$
    public static final String LICENSE_TYPE_TRIAL = "TRIAL"; //$NON-NLS-1$
    public static final String LICENSE_TYPE_TERM = "TERM"; //$NON-NLS-1$

    /**
     * Element name of nested sub-group entries; only elements with this name are walked by
     * parseSubGroupElements.
     */
    public static final String LICENSE_SUB_GROUP = "subGroup"; //$NON-NLS-1$

    /**
     * Stays null until the first call to getInstance creates it.
     */
    private static LicenseFactory instance;

    // compareTo is implemented just for sorting purpose
    private final static class LicenseBinding implements Comparable {
        /**
         * licenseId is the only key for equals and compareTo. The base class TreeSet therefore
         * keeps one binding per licenseId, and the first one added stays, because TreeSet.add does
         * not replace an equal element.
         */
        public String licenseId;

        public String grouping;

        public String label;

        public boolean primary;

        /**
         * Holds labels of nested subGroup elements flattened depth first; an entry is null where a
         * subGroup has no label attribute.
         */
        public List subGroups;

        public LicenseBinding(String licenseId, String grouping, String label) {
            this(licenseId, grouping, label, false, null);
        }

        public LicenseBinding(String licenseId, String grouping, String label, boolean primary, List subGroups) {
            this.licenseId = licenseId;
            this.grouping = grouping;
            this.label = label;
            this.primary = primary;
            this.subGroups = subGroups;
        }

        public String toString() {
            return licenseId;
        }

        public boolean equals(Object obj) {
            if (obj instanceof LicenseBinding) {
                LicenseBinding other = (LicenseBinding) obj;
                return other.licenseId.equals(licenseId);
            }
            return false;
        }

        /**
         * Orders bindings by String natural order of licenseId, which findAndRemoveBinding relies
         * on to stop scanning early.
         */
        public int compareTo(Object o) {
            if (o instanceof LicenseBinding) {
                LicenseBinding other = (LicenseBinding) o;
                return licenseId.compareTo(other.licenseId);
            }
            return -1;
        }
    };

    /**
     * One license file in a contributing bundle, carrying the display data copied from its
     * binding, with text loaded on demand.
     */
    public static final class License implements LicensePageData.ILicense {
        private String label;

        private String grouping;

        private String fileName;

        private Bundle bundle;

        private boolean primary;

        private List subGroups;

        private Map localeLicenseMap = new HashMap(); // license text per locale

        private Map localeFileFullPath = new HashMap(); // full path for license file per locale

        public License(Bundle bundle, String fileName) {
            this.bundle = bundle;
            this.fileName = fileName;
            this.primary = false;
        }

        public void setPrimary(boolean primary) {
            this.primary = primary;
        }

        public boolean isPrimary() {
            return primary;
        }

        /**
         * Returns the cached text when the locale has one. Otherwise it resolves $nl$/fileName in
         * the bundle with $nl$ replaced by the locale string, for example fr_FR. The cache check
         * is for non-null, so a cached empty text is also returned directly.
         */
        public String getLicenseText(Locale locale) throws IOException {
            String existingLicenseText = (String) localeLicenseMap.get(locale);
            if (existingLicenseText != null) {
                return existingLicenseText;
            }

            IPath path = new Path(new StringBuffer("$nl$/").append(fileName).toString()); //$NON-NLS-1$

            // search for locale to replace for multi-locale bundle fragments
            Map override = Collections.singletonMap("$nl$", locale.toString());//$NON-NLS-1$
            URL url = FileLocator.find(bundle, path, override);

            // A file that cannot be found is logged and cached as empty text, so later calls for
            // that locale do not search again.
            if (url == null) {
                CicCommonUiPlugin.log(new Status(IStatus.ERROR, bundle.getSymbolicName(), 0, new StringBuffer("Could not find ").append(fileName).append(" for locale ").append(locale.toString()).toString(), null), false); //$NON-NLS-1$ //$NON-NLS-2$
                existingLicenseText = ""; //$NON-NLS-1$
            } else {
                String fullPath = (String) localeFileFullPath.get(locale);
                // The first located path per locale is kept. It is stored before reading, so
                // getFileFullPathName returns it even if reading then fails, and null for a locale
                // never looked up.
                if (fullPath == null) {
                    localeFileFullPath.put(locale, url.getFile());
                }

                BufferedReader reader = null;
                try {
                    // The mark is removed before decoding so it does not show up as a leading
                    // character in the text.
                    InputStream in = processBOM(url.openStream());
                    reader = new BufferedReader(new InputStreamReader(in, "UTF-8")); //$NON-NLS-1$
                    char[] buffer = new char[2048];
                    int length = 0;
                    StringBuffer licenseText = new StringBuffer();
                    while ((length = reader.read(buffer)) != -1) {
                        licenseText.append(buffer, 0, length);
                    }
                    existingLicenseText = licenseText.toString();
                } catch (IOException e) {
                    CicCommonUiPlugin.logException(e);
                    throw e;
                } finally {
                    if (reader != null) {
                        // Closing the reader also closes the stream opened from the URL.
                        reader.close();
                    }
                }
            }
            localeLicenseMap.put(locale, existingLicenseText);
            return existingLicenseText;
        }

        /**
         * Reads up to three bytes and pushes back those that are not a UTF-8 byte order mark. With
         * the mark, 3 bytes are read and unreadCount drops to 0, so nothing is pushed back.
         * Otherwise all bytes read are pushed back from offset 0. An empty stream reads -1, so
         * nothing is pushed back and the reader sees end of input.
         */
        private PushbackInputStream processBOM(InputStream in) throws IOException {
            PushbackInputStream pushBackStream = new PushbackInputStream(in, 3);
            byte[] bomBuffer = new byte[3];
            int actuallyReadCount = pushBackStream.read(bomBuffer, 0, 3);
            int unreadCount = actuallyReadCount;
            if ((bomBuffer[0] == (byte) 0xef) && (bomBuffer[1] == (byte) 0xbb) && (bomBuffer[2] == (byte) 0xbf)) {
                unreadCount -= 3;
            }
            if (unreadCount > 0) {
                pushBackStream.unread(bomBuffer, actuallyReadCount - unreadCount, unreadCount);
            }
            return pushBackStream;
        }

        public void setLicenseLabel(String label) {
            this.label = label;
        }

        public String getLicenseLabel() {
            return this.label;
        }

        public String toString() {
            return getLicenseLabel();
        }

        public void setGrouping(String grouping) {
            this.grouping = grouping;
        }

        public String getGrouping() {
            return this.grouping;
        }

        public void setSubGroups(List subGroups) {
            this.subGroups = subGroups;
        }

        public List getSubGroups() {
            return this.subGroups;
        }

        /**
         * Returns null until getLicenseText has located the file for this locale.
         */
        public String getFileFullPathName(Locale locale) {
            return (String) localeFileFullPath.get(locale);
        }
    }

    /**
     * Creates the shared factory on the first call and returns the same one afterwards.
     */
    public static LicenseFactory getInstance() {
        if (instance == null)
            instance = new LicenseFactory();

        return instance;
    }

    /**
     * Returns a sorted copy of the licenses: primary licenses first, then by label in the order of
     * the default locale; a missing label sorts as empty.
     */
    public License[] sortLicensesArray(License[] licenses) {
        // Cloning leaves the caller's array order untouched; the clone is shallow, so both arrays
        // share the same License objects.
        License[] sorted = licenses.clone();
        final Collator collator = Collator.getInstance();
        Arrays.sort(sorted, new Comparator() {
            public int compare(Object o1, Object o2) {
                License l1 = (License) o1;
                License l2 = (License) o2;
                // Primary ranks first regardless of label. For example, B non-primary, C primary
                // and A primary sorts to A, C, B, with A and C then ordered by the collator.
                if (l1.isPrimary() != l2.isPrimary()) {
                    return l1.isPrimary() ? -1 : 1;
                }
                String label1 = l1.getLicenseLabel() != null ? l1.getLicenseLabel() : ""; //$NON-NLS-1$
                String label2 = l2.getLicenseLabel() != null ? l2.getLicenseLabel() : ""; //$NON-NLS-1$
                return collator.compare(label1, label2);
            }
        });
        return sorted;
    }

    /*
     * Always return a non-null result
     */
    public License[] findLicenseTextFor(IOfferingOrFix offeringOrFix) {
        // return TRIAL license text if no type is specified
        return findLicenseTextFor(offeringOrFix, LICENSE_TYPE_TRIAL);
    }

    /**
     * IOffering uses the offering finder and anything else the fix finder. Only license elements
     * of the one extension chosen through ext_id are returned, in that extension's element order.
     * When no binding matches, ext_id stays -1 and the result is an empty array, never null.
     */
    public License[] findLicenseTextFor(IOfferingOrFix offeringOrFix, String licenseType) {

        String targetOfferingOrFixId = offeringOrFix.getIdentity().getId();
        Version targetOfferingOrFixVersion = offeringOrFix.getVersion();
        IExtensionPoint licensePoint = Platform.getExtensionRegistry().getExtensionPoint(ComIbmCicCommonCorePlugin.getPluginId(), TAG_LICENSE_TEXT);
        IExtension[] extensions = licensePoint.getExtensions();

        SortedSet licenseBindings = null;
        // only the extension with the last matching binding (offering or fix) will be used.
        int[] ext_id = { -1 };

        if (offeringOrFix instanceof IOffering) {
            licenseBindings = findOfferingBindings(TAG_LICENSE_OFFERING_BINDING, ext_id, targetOfferingOrFixId, targetOfferingOrFixVersion, extensions);

        } else {
            licenseBindings = findFixBindings(TAG_LICENSE_FIX_BINDING, ext_id, targetOfferingOrFixId, targetOfferingOrFixVersion, extensions);
        }

        List pageList = new ArrayList();

        // for the extension containing all the bindings, find the <license> nodes
        // with the specified licenseType. If none are found, then find those nodes in
        // the extension that either don't specify a licenseType attribute or
        // contain an empty licenseType attribute.
        if (ext_id[0] > -1) {
            IExtension extension = extensions[ext_id[0]];
            IConfigurationElement[] elements = extension.getConfigurationElements();
            boolean useSpecifiedLicenseType = false;
            for (int i = 0; i < elements.length; i++) {
                if (TAG_LICENSE.equals(elements[i].getName())) {
                    if (licenseType.equals(elements[i].getAttribute(ATT_LICENSE_TYPE))) {
                        useSpecifiedLicenseType = true;
                        break;
                    }
                }
            }
            // Licenses typed with some other value are never taken. For example, with TERM
            // requested and licenses typed TRIAL and untyped, only the untyped one is returned.
            for (int j = 0; j < elements.length; j++) {
                IConfigurationElement element = elements[j];
                if (TAG_LICENSE.equals(element.getName())) {
                    if ((useSpecifiedLicenseType && licenseType.equals(element.getAttribute(ATT_LICENSE_TYPE))) || (!useSpecifiedLicenseType && ((element.getAttribute(ATT_LICENSE_TYPE) == null) || (element.getAttribute(ATT_LICENSE_TYPE).length() == 0)))) {
                        String licenseExtensionId = element.getAttribute(ATT_LICENSE_ID);
                        // Bindings come from all extensions but are paired only with this
                        // extension's elements. The removal means a second license element with
                        // the same licenseId finds no binding and is skipped.
                        LicenseBinding bindingForLicense = findAndRemoveBinding(licenseBindings, licenseExtensionId);
                        if (bindingForLicense != null) {
                            // createLicense can return null when the file attribute or the bundle
                            // is missing. The binding is already removed, so that licenseId yields
                            // no License at all.
                            License license = createLicense(element);
                            if (license != null) {
                                // A binding without a label or grouping falls back to the offering
                                // or fix name for both.
                                license.setLicenseLabel((bindingForLicense.label != null) ? bindingForLicense.label : offeringOrFix.getName());
                                license.setGrouping((bindingForLicense.grouping != null) ? bindingForLicense.grouping : offeringOrFix.getName());
                                license.setPrimary(bindingForLicense.primary);
                                license.setSubGroups(bindingForLicense.subGroups);
                                pageList.add(license);
                            }
                        }
                    }
                }
            }
        }
        return (License[]) pageList.toArray(new License[pageList.size()]);
    }

    /**
     * Walks the set in ascending licenseId order and stops at the first larger id, because no
     * later entry can match. For example, with ids a, c and e and a search for b, the scan returns
     * null at c after two steps. The sets built by the base class have no comparator, so String
     * compareTo is used.
     */
    private LicenseBinding findAndRemoveBinding(SortedSet licenseBindings, String licenseExtensionId) {
        for (Iterator i = licenseBindings.iterator(); i.hasNext();) {
            LicenseBinding binding = (LicenseBinding) i.next();
            Comparator comparator = licenseBindings.comparator();
            int compare;
            if (comparator == null) {
                compare = binding.licenseId.compareTo(licenseExtensionId);
            } else {
                compare = comparator.compare(binding.licenseId, licenseExtensionId);
            }
            if (compare == 0) {
                i.remove();
                return binding;
            } else if (compare > 0) {
                return null;
            }
        }
        return null;
    }

    /**
     * Resolves the bundle of the plug-in that contributed the element, so the file is later looked
     * up in that bundle. Returns null when the file attribute is absent or no bundle with that
     * name is installed.
     */
    private License createLicense(IConfigurationElement element) {
        String file = element.getAttribute(ATT_FILE);
        if (file == null) {
            return null;
        }
        String namespace = element.getContributor().getName();
        Bundle bundle = Platform.getBundle(namespace);
        if (bundle == null) {
            return null;
        }
        return new License(bundle, file);
    }

    /**
     * primary is true only when the attribute reads true in any letter case, and is false when the
     * attribute is absent. A missing licenseId rejects the element, so the base class finder skips
     * it.
     */
    protected Object createBindingEntry(IConfigurationElement element) {
        String licenseId = element.getAttribute(ATT_LICENSE_ID);
        String label = element.getAttribute(ATT_LABEL);
        String grouping = element.getAttribute(ATT_GROUPING);
        boolean primary = Boolean.valueOf(element.getAttribute(ATT_PRIMARY)).booleanValue();
        if (licenseId == null) {
            return null;
        }
        List subGroups = new ArrayList();
        IConfigurationElement[] childrenElements = element.getChildren();
        parseSubGroupElements(childrenElements, subGroups);
        return new LicenseBinding(licenseId, grouping, label, primary, subGroups);
    }

    /**
     * Depth-first walk that appends each subGroup label before those of its nested subGroups;
     * children of elements with other names are not visited. For example, subGroup A containing
     * subGroup B, followed by subGroup C, gives A, B, C.
     */
    private void parseSubGroupElements(IConfigurationElement[] elements, List subGroups) {
        if (elements == null) {
            return;
        }
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].getName().equals(LICENSE_SUB_GROUP)) {
                subGroups.add(elements[i].getAttribute(ATT_LABEL));
                parseSubGroupElements(elements[i].getChildren(), subGroups);
            }
        }
    }
}
