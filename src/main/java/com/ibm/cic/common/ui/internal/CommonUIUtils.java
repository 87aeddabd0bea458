/*
 * Static helpers for the UI layer: font and colour creation, text measuring, locale and OS checks,
 * HTML escaping, dialog titles, a filtered preference dialog, and rendering a status tree as text.
 * The central piece is generateDetailResultText. It walks a status and its children recursively,
 * keeps only one severity, indents by depth and skips duplicate siblings, and it measures the
 * indentation with calculateStringWidth. Fonts and colours created here are new SWT resources that
 * the caller must dispose.
 */
package com.ibm.cic.common.ui.internal;

import com.ibm.cic.common.core.definitions.LanguageCode;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.themes.ColorUtil;

public class CommonUIUtils {
	
	public static final int CompletionStatusSuccess = 0;
	public static final int CompletionStatusFail = 1;
	public static final int CompletionStatusCancel = 2;
	public static final int CompletionStatusWarning = 3;

	public static final int DEFAULT_LONG_OPERATION_DELAY = 800;

	private static final String WINDOWS_SERVER_2003 = "Windows Server 2003";//$NON-NLS-1$

	/**
	 * True only when the os.name property equals the constant, ignoring case; a missing property
	 * gives false.
	 */
	public static boolean isWindowsServer2003() {
		String os = System.getProperty("os.name");//$NON-NLS-1$
		if (os != null && os.equalsIgnoreCase(WINDOWS_SERVER_2003))
			return true;
		else
			return false;
	}

	/**
	 * Sets the bold bit on every FontData of the given font and builds a new Font from them, which
	 * the caller owns and must dispose.
	 */
	public static Font createBoldFont(Display display, Font regularFont) {
		FontData[] data = regularFont.getFontData();
		for (FontData element : data) {
			element.setStyle(element.getStyle() | SWT.BOLD);
		}

		return new Font(display, data);
	}

	/**
	 * Creates a grey by blending the list foreground and background colors.
	 */
	public static Color createDisabledColor(Display display) {
		final RGB fgColorRGB = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND)
				.getRGB();
		final RGB bgColorRGB = display
				.getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();

		// ColorUtil.blend mixes the two RGB values into a grey between list text and list
		// background; the Color returned is new and must be disposed by the caller.
		final RGB blendedColor = ColorUtil.blend(fgColorRGB, bgColorRGB);
		return new Color(display, blendedColor);
	}

	
	public static String generateDetailResultText(int severity, IStatus status){
		return generateDetailResultText(severity, status, 0,false);
	}

	public static String generateDetailResultText(int severity, IStatus status, boolean useAnchors){
		return generateDetailResultText(severity, status, 0,useAnchors);
	}


	/**
	 * Returns only messages whose severity equals severity exactly. A null, OK or CANCEL status,
	 * or one of another severity, yields an empty string, and its children are not visited. level
	 * is the current depth, and useAnchors selects HTML-like output instead of plain text.
	 */
	public static String generateDetailResultText(int severity, IStatus status, int level, boolean useAnchors) {
		if (status == null){
			return "";//$NON-NLS-1$
		}
		
		if (status.getSeverity() == IStatus.CANCEL || status.getSeverity() == IStatus.OK) {
			return "";//$NON-NLS-1$
		}

		if (status.getSeverity() != severity) {
			return "";//$NON-NLS-1$
		}
		StringBuffer sbText = new StringBuffer();
		String prefix = "";//$NON-NLS-1$
		String suffix = "";//$NON-NLS-1$
		
		int emspaceWidth = 8;
		try{
			// Width of one "M" in the active window's font; if this throws for any reason, such as
			// no workbench or no active window, the 8-pixel default stays.
			emspaceWidth = calculateStringWidth(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"M", 0); //$NON-NLS-1$
		}catch(Exception e){
			// using default value
		}
		// Three ems per level: an 8-pixel M gives 24 pixels, so a level-2 item is indented 48.
		int indentWidth = emspaceWidth * 3; 
		
		
		if (status.getMessage() != null && !status.getMessage().equals("")) { //$NON-NLS-1$
			if (!useAnchors){
		
				// Plain text indents three spaces per level and strips anchors from the message.
				for (int i = 0; i < level; i++) {
					sbText.append("   "); //$NON-NLS-1$
				}
				sbText.append(StatusUtil.stripAnchors(status.getMessage()));
				sbText.append("\n");//$NON-NLS-1$
				
			} else {
				// nested statuses (level > 0) become indented list items
				if ( level > 0){
					prefix = "<li style='text' value='' indent='"+ level * indentWidth+"'>";//$NON-NLS-1$//$NON-NLS-2$
					suffix = "</li>";//$NON-NLS-1$
				}else {
					prefix = "<p>"; //$NON-NLS-1$
					suffix = "</p>";//$NON-NLS-1$
				}
				sbText.append(prefix);
				sbText.append(FormTextUtil.escapeHTMLString(status.getMessage()));
				sbText.append(suffix);
			}
			// Depth grows only past a status that printed a message, so message-less containers
			// add no indentation to their children.
			level++;
		}
		
		// Children are rendered in order, and a child whose message tree deep-equals one already
		// rendered is skipped, so repeated entries appear once. The check covers only siblings of
		// this call, not other levels.
		IStatus[] sChildren = status.getChildren();
		List statusBuffer = new ArrayList();
		for (int i = 0; i < sChildren.length; i++) {
			if (!isStatusFoundInList(sChildren[i], statusBuffer)) {
				sbText.append(generateDetailResultText(severity,
						sChildren[i], level, useAnchors));
				statusBuffer.add(sChildren[i]);
			}
		}
		return sbText.toString();
	}
	
	private static boolean isStatusFoundInList(IStatus s1, List list) {
		for (int i = 0; i < list.size(); i++) {
			IStatus s2 = (IStatus) list.get(i);
			if (MultiStatusUtil.isDeepEqualStatus(MultiStatusUtil.StatusEqualByMessage, s1, s2))
				return true;
		}
		return false;
	}
	
	
	/**
	 * create a preference dialog on page
	 * @param shell
	 * @param preferencePageId
	 * @param displayedIds
	 * @param data
	 * @return preference dialog
	 */
	public static PreferenceDialog createPreferenceDialogOn(Shell shell, String preferencePageId, String [] displayedIds, Object data, final String [] filterIds){
		// the workbench dialog on the page; the filterIds pages are hidden from its tree
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, preferencePageId, displayedIds, data);
		// filterIds must not be null, since Arrays.asList rejects a null array.
		final List filterList = Arrays.asList(filterIds);
		TreeViewer treeViewer = dialog.getTreeViewer();
		treeViewer.addFilter(new ViewerFilter(){
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Only preference nodes whose id is in filterIds are hidden; any other element
				// always passes.
				if (element instanceof PreferenceNode){
					String id = ((PreferenceNode)element).getId();
					if (filterList.contains(id)){
						return false;
					}
				}
				return true;
			}});
		return dialog;
	}

	public static boolean runningBiDiLocale() {
		// Both sides go through Locale, so the language codes are compared in the same normalised
		// form; the result is true for an Arabic or Hebrew default locale.
		if (Locale.getDefault().getLanguage().equals(new Locale(LanguageCode.ARABIC.getId()).getLanguage())
		|| Locale.getDefault().getLanguage().equals(new Locale(LanguageCode.HEBREW.getId()).getLanguage())){
			return true;
		}
		return false;
	}
	
	public static String escapeSpecialChars(String value) {
		// null and empty input come back unchanged.
		if (value == null || value.length() == 0) {
			return value;
		}
		StringBuffer buf = new StringBuffer();
		// For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<':
				buf.append("&lt;");//$NON-NLS-1$
				break;
			case '>':
				buf.append("&gt;");//$NON-NLS-1$
				break;
			case '\"':
				buf.append("&quot;");//$NON-NLS-1$
				break;
			// Replaced by an ordinary space, not an entity.
			case (char) 160: // non-break space unicode character
				buf.append(" ");//$NON-NLS-1$
				break;
			case '&':
				buf.append("&amp;");//$NON-NLS-1$
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}
		
	/**
	 * Maps ERROR, WARNING, CANCEL and INFO to their localized titles; OK or any other severity
	 * gives an empty string.
	 */
	public static String getDialogTitleBasedOnStatus(IStatus status){
		if (status.getSeverity() == IStatus.ERROR){
			return Messages.DialogTitle_Error;
		}else if (status.getSeverity() == IStatus.WARNING){
			return Messages.DialogTitle_Warning;
		}else if (status.getSeverity() == IStatus.CANCEL) {
			return Messages.DialogTitle_Cancel;
		}else if (status.getSeverity() == IStatus.INFO){
			return Messages.DialogTitle_Info;
		}
		return ""; //$NON-NLS-1$
	}
	/**
	 * Returns the width in pixels of the specified <code>string</code> in the 
	 * context of given <code>control</code>'s font extended by given number
	 * of spaces denoted by <code>numSpace</code> parameter.
	 */
	public static int calculateStringWidth(Control control, String string, int numSpace)
	{
		// The GC is bound to the control and disposed once the extent is known. The width includes
		// numSpace trailing spaces, so numSpace 2 measures the string plus two spaces.
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		StringBuffer spaces = new StringBuffer();
		for(int i=0; i<numSpace; i++){
			spaces.append(" ");//$NON-NLS-1$
		}
		int width = gc.textExtent(string+spaces.toString()).x;
		gc.dispose();

		return width;
	}

	

}
