/* Stand-in for the installer core's LicensePageData, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.console.shared.manager.licensePanel;

import com.ibm.cic.common.core.sharedUI.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The licences of a licence page as a tree: one root group per licence grouping, one nested group
 * per sub-group name, each licence under its deepest group. Also the page's texts and the choice
 * between English and the default locale's language.
 */
public class LicensePageData {
	/** What the page needs of a licence; the UI's LicenseFactory.License implements it. */
	public interface ILicense {
		String getLicenseText(Locale locale) throws IOException;

		boolean isPrimary();

		String getLicenseLabel();

		/** The root group's name. */
		String getGrouping();

		/** Names of the nested groups, outermost first; may be null. */
		List getSubGroups();
	}

	public interface IGroupingNode {
		Collection<IGroupingNode> getSubGroups();

		ILicenseNode[] getLicenses();

		/** The enclosing group, null for a root group. */
		IGroupingNode getParentNode();
	}

	public interface ILicenseNode {
		/** The licence, typed as the caller's licence class. */
		<L extends ILicense> L getLicense();

		IGroupingNode getParentNode();
	}

	/** The language the user chose; not English until set. */
	public static class LanguageChoice {
		private boolean english;

		public void setEnglish(boolean english) {
			this.english = english;
		}

		public boolean isEnglish() {
			return english;
		}
	}

	/** The English and the default-locale text of one licence. */
	public static class LanguageChoicesForLicense {
		private final String englishText;
		private final String localText;

		private LanguageChoicesForLicense(String englishText, String localText) {
			this.englishText = englishText;
			this.localText = localText;
		}

		public static LanguageChoicesForLicense create(ILicense license) throws IOException {
			String english = license.getLicenseText(Locale.ENGLISH);
			return new LanguageChoicesForLicense(english, defaultLocaleIsEnglish() ? english : license.getLicenseText(Locale.getDefault()));
		}

		/** The text in the chosen language, or null when there is none in that language. */
		public String getLicenseText(LanguageChoice choice) {
			if (choice.isEnglish()) {
				return englishText;
			}
			return hasOnlyEnglishLicenseText() ? null : localText;
		}

		public String getEnglishLicenseText() {
			return englishText;
		}

		/** True when the default locale finds no text of its own, only the English one. */
		public boolean hasOnlyEnglishLicenseText() {
			return localText == null || localText.length() == 0 || localText.equals(englishText);
		}

		/** The same entries, in the same order, as getBiLangSelection(). */
		public String[] getLanguageChoices() {
			return getBiLangSelection();
		}
	}

	private static final class GroupingNode implements IGroupingNode {
		private final String name;
		private final GroupingNode parent;
		private final List<IGroupingNode> subGroups = new ArrayList<>();
		private final List<ILicenseNode> licenses = new ArrayList<>();

		GroupingNode(String name, GroupingNode parent) {
			this.name = name;
			this.parent = parent;
		}

		GroupingNode subGroup(String subName) {
			for (IGroupingNode group : subGroups) {
				if (group.toString().equals(subName)) {
					return (GroupingNode) group;
				}
			}
			GroupingNode group = new GroupingNode(subName, this);
			subGroups.add(group);
			return group;
		}

		public Collection<IGroupingNode> getSubGroups() {
			return subGroups;
		}

		public ILicenseNode[] getLicenses() {
			return licenses.toArray(new ILicenseNode[licenses.size()]);
		}

		public IGroupingNode getParentNode() {
			return parent;
		}

		@Override
		public String toString() {
			return name == null ? "" : name; //$NON-NLS-1$
		}
	}

	private static final class LicenseNode implements ILicenseNode {
		private final ILicense license;
		private final GroupingNode parent;

		LicenseNode(ILicense license, GroupingNode parent) {
			this.license = license;
			this.parent = parent;
		}

		@SuppressWarnings("unchecked")
		public <L extends ILicense> L getLicense() {
			return (L) license;
		}

		public IGroupingNode getParentNode() {
			return parent;
		}

		@Override
		public String toString() {
			String label = license.getLicenseLabel();
			return label == null ? "" : label; //$NON-NLS-1$
		}
	}

	private final Map<String, GroupingNode> roots = new LinkedHashMap<>();
	private final Map<ILicense, LicenseNode> nodes = new HashMap<>();

	public LicensePageData(ILicense[] licenses) {
		addLicenses(licenses);
	}

	/** Adds the licences not yet in the tree. */
	public void addLicenses(ILicense[] licenses) {
		for (ILicense license : licenses) {
			if (nodes.containsKey(license)) {
				continue;
			}
			GroupingNode group = roots.get(license.getGrouping());
			if (group == null) {
				group = new GroupingNode(license.getGrouping(), null);
				roots.put(license.getGrouping(), group);
			}
			if (license.getSubGroups() != null) {
				for (Object subName : license.getSubGroups()) {
					group = group.subGroup(String.valueOf(subName));
				}
			}
			LicenseNode node = new LicenseNode(license, group);
			group.licenses.add(node);
			nodes.put(license, node);
		}
	}

	/** The root groups, in the order their first licence came. */
	public Collection getRootNodes() {
		return new ArrayList<IGroupingNode>(roots.values());
	}

	/** The node of the licence, or null when it is not in the tree. */
	public ILicenseNode getLicenseNode(ILicense license) {
		return nodes.get(license);
	}

	public static String getAcceptanceStatement(boolean multiple) {
		return multiple ? Messages.LicensePage_multiaccept : Messages.LicensePage_accept;
	}

	public static String getDeclinedStatement(boolean multiple) {
		return multiple ? Messages.LicensePage_multidecline : Messages.LicensePage_decline;
	}

	public static String getReadCarefullyStatement() {
		return Messages.LicensePage_description;
	}

	public static String getLicensePageProblems() {
		return Messages.LicensePage_problems;
	}

	public static boolean defaultLocaleIsEnglish() {
		return Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
	}

	/** The default locale's language, then English, each named in its own language. */
	public static String[] getBiLangSelection() {
		Locale local = Locale.getDefault();
		return new String[] { local.getDisplayLanguage(local), Locale.ENGLISH.getDisplayLanguage(Locale.ENGLISH) };
	}

	/** The index of English in the choices (the last match), or -1. */
	public static int getEnglishIndex(String[] choices) {
		String english = Locale.ENGLISH.getDisplayLanguage(Locale.ENGLISH);
		for (int i = choices.length - 1; i >= 0; i--) {
			if (english.equals(choices[i])) {
				return i;
			}
		}
		return -1;
	}

	/** The first index in the choices that is not English's, or -1. */
	public static int getNonEnglishIndex(String[] choices) {
		int english = getEnglishIndex(choices);
		for (int i = 0; i < choices.length; i++) {
			if (i != english) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isEnglishIndex(String[] choices, int index) {
		return index >= 0 && index == getEnglishIndex(choices);
	}

	/** Viewer category: groups 0, primary licences 1, other licences 2, anything else 3. */
	public static int sortRanking(Object element) {
		if (element instanceof IGroupingNode) {
			return 0;
		}
		if (element instanceof ILicenseNode) {
			ILicense license = ((ILicenseNode) element).getLicense();
			return license.isPrimary() ? 1 : 2;
		}
		return 3;
	}
}
