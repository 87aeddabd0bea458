/*
 * Keeps each dialog's field histories and most-recent values in a dialog-settings section named
 * after the dialog class's simple name. getInstance caches one storage per class, so the settings
 * and history length are fixed by the first call for that class. A String value goes to the front
 * of a most-recent-first history list and also becomes the field's previous value, while an int
 * value only sets the previous value.
 */
package com.ibm.cic.common.ui.internal;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogSettings;

public class DialogValuesHistoryStorage {

	private IDialogSettings section;

	private final int historyLengths;
	private String sectionName;

	private static Map instances = new Hashtable();

	private DialogValuesHistoryStorage(Class dialogClass, IDialogSettings pluginSettings, int historyLength) {
		sectionName = dialogClass.getName();
		// For example, com.x.AddRepoDialog gives the section AddRepoDialog, and a name with no
		// package is used whole.
		int lastDot = sectionName.lastIndexOf('.');
		if (lastDot > 0) {
			sectionName = sectionName.substring(lastDot + 1);
		}
		section = pluginSettings.getSection(sectionName);
		if (section == null) {
			section = pluginSettings.addNewSection(sectionName);
		}
		this.historyLengths = historyLength;
	}

	public static DialogValuesHistoryStorage getInstance(Class dialogClass, IDialogSettings pluginSettings, int historyLengths) {
		DialogValuesHistoryStorage storage = (DialogValuesHistoryStorage) instances.get(dialogClass);
		if (storage == null) {
			storage = new DialogValuesHistoryStorage(dialogClass, pluginSettings, historyLengths);
			instances.put(dialogClass, storage);
		}
		return storage;
	}

	public String[] getHistory(String fieldName) {
		String[] arr = section.getArray(getHistoryKey(fieldName));
		if (arr == null) {
			arr = new String[]{};
		}
		return arr;
	}

	public String getMRU(String fieldName, String defaultValue) {
		String v = section.get(getPreviousKey(fieldName));
		if (v == null) {
			return defaultValue;
		}
		return v;
	}

	public int getMRU(String fieldName, int defaultValue) {
		String v = section.get(getPreviousKey(fieldName));
		if (v == null) {
			return defaultValue;
		}
		// A stored value that is not an integer makes parseInt throw NumberFormatException.
		return Integer.parseInt(v);
	}

	public void remember(String fieldName, int value) {
		section.put(getPreviousKey(fieldName), value);
	}

	public void remember(String fieldName, String value) {
		Vector values = createVector(getHistory(fieldName));

		// Moving an existing value to the front keeps entries unique. With length 3, history [b,
		// a, c] plus value a becomes [a, b, c], and adding d then gives [d, a, b].
		if (values.contains(value)) {
			values.remove(value);
		}

		values.add(0, value);

		while (values.size() > historyLengths) {
			values.remove(historyLengths);
		}

		String[] arr = new String[values.size()];

		arr = (String[]) values.toArray(arr);

		section.put(getHistoryKey(fieldName), arr);
		section.put(getPreviousKey(fieldName), value);
	}

	private Vector createVector(Object[] arr) {
		Vector v = new Vector();
		for (int ix = 0; ix < arr.length; ix++) {
			v.add(ix, arr[ix]);
		}
		return v;
	}

	private String getHistoryKey(String fieldName) {
		// Keys take the form section-field-suffix, e.g. AddRepoDialog-url-history.
		return sectionName + '-' + fieldName + "-history"; //$NON-NLS-1$
	}

	private String getPreviousKey(String fieldName) {
		return sectionName + '-' + fieldName + "-previous"; //$NON-NLS-1$
	}

}
