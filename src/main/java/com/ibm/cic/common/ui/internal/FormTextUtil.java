/*
 * Builds and escapes markup for Eclipse Forms FormText widgets. connect makes one instance per
 * widget. That instance connects to the shared label provider, registers the red colour and the
 * error, warning and info images under the keys that the generated markup refers to, and
 * disconnects when the widget is disposed. The static helpers wrap text in a form element, build
 * status paragraphs with icons, turn indented OutputFormatter text into indented list items, and
 * escape stray XML characters while letting well-known FormText tags through.
 */
package com.ibm.cic.common.ui.internal;

import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormText;

public class FormTextUtil {
	/**
	 * Whether a string already counts as FormText is decided only by this prefix, so text with
	 * leading whitespace before the form tag is wrapped again.
	 */
	private static final String formStr = "<form>"; //$NON-NLS-1$
	/**
	 * Used by prependFormText to cut the opening form tag from the second string, and, plus one,
	 * to cut the closing form tag, which is one character longer.
	 */
	private static final int formStrLen = formStr.length();
	
    /**
     * These keys must match the names registered in createContentsPrepare, because the markup
     * built below refers to them through color and href attributes.
     */
    private static final String COLOR_RED = "red";
    private static final String IMAGE_ERROR = "error";
    private static final String IMAGE_WARNING = "warning";
    private static final String IMAGE_INFO = "info";
    
    private final CommonUILabelProvider commonLabelProvider;
    
	{
		// Runs for every instance; the connect(this) here is balanced only by dispose, which
		// connect wires to the widget's dispose event.
		commonLabelProvider = CicCommonUiPlugin.getDefault().getLabelProvider();
		commonLabelProvider.connect(this);
	}

    public void dispose() {
        commonLabelProvider.disconnect(this);
    }    	
	
    public static void connect(FormText formText) {
        final FormTextUtil ext = new FormTextUtil();
        formText.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                ext.dispose();
            }
        });
        // Registers the colour and images on this widget so markup from the toFormText helpers can
        // resolve its color and img references.
        ext.createContentsPrepare(formText);
    }
    

    public void createContentsPrepare(FormText formText) {
        formText.setColor(COLOR_RED, DisplayKeeper.INSTANCE.getDisplay().getSystemColor(SWT.COLOR_RED));
        
        formText.setImage(IMAGE_ERROR, CicCommonUiPlugin.getDefault().getLabelProvider().get(CommonImages.LOG_ERROR));
        formText.setImage(IMAGE_WARNING, CicCommonUiPlugin.getDefault().getLabelProvider().get(CommonImages.LOG_WARNING));
        formText.setImage(IMAGE_INFO, CicCommonUiPlugin.getDefault().getLabelProvider().get(CommonImages.LOG_INFO));
    }
    
	public static boolean isFormText(String msg) {
		return msg.startsWith(formStr);
	}    

	/**
	 * Idempotent: a message that already starts with the form tag is returned unchanged, so
	 * wrapping twice never nests forms.
	 */
	public static String toFormText(String msg) { 
		if (isFormText(msg)) {
			return msg;
		}
		return formStr + msg + "</form>"; //$NON-NLS-1$
	}
	
	/**
	 * Example: formText "A" becomes "<form>A</form>", and cutting its last 7 characters leaves
	 * "<form>A"; existing "<form>B</form>" minus its first 6 characters is "B</form>", giving
	 * "<form>AB</form>". An existingFormText without the form prefix is replaced by an empty form,
	 * so the result holds only formText. A formText that starts with the form tag is assumed to
	 * end with the closing tag.
	 */
	public static String prependFormText(String existingFormText, String formText) {
	    String s = existingFormText;	    
	    if (!isFormText(existingFormText)) {
	        s = "<form></form>"; //$NON-NLS-1$
	    }
	    String p = formText;
	    if (!isFormText(formText)) {
	        p = toFormText(formText);
	    }
	    return p.substring(0, p.length() - (formStrLen+1)) + s.substring(formStrLen);
	}
	
	/**
	 * Returns null for any status that matches neither ERROR nor WARNING, such as OK, INFO or
	 * CANCEL, so callers must handle a null result.
	 */
	public static String toFormTextErrorOrWarning(IStatus status) {
		if (status.matches(IStatus.ERROR)) {
            return toFormText(toFormTextError(status.getMessage()));
        }
        else if (status.matches(IStatus.WARNING)) {
            return toFormText(toFormTextWarning(status.getMessage()));            
        }
        return null;
	}

	public static String toFormTextError(String msg) {
		return toFormTextError(msg, true, null);
	}
	
	/**
	 * Passing false for escapeSpecialChars lets callers embed their own markup. appendHyperlink is
	 * added unescaped after the red span, separated by a space, inside the same paragraph.
	 */
	public static String toFormTextError(String msg, boolean escapeSpecialChars, String appendHyperlink) {
	    String s = msg;
	    if (escapeSpecialChars) {
	        s = CommonUIUtils.escapeSpecialChars(msg);
	    }
        String h = ""; //$NON-NLS-1$
        if (appendHyperlink != null) {
            h = " " + appendHyperlink; //$NON-NLS-1$
        }
	    return "<p><img href=\"" + IMAGE_ERROR + "\"/><span color=\"" + COLOR_RED + "\">" + s + "</span>" + h + "</p>";   //$NON-NLS-1$	    
	}
	
    public static String toFormTextWarning(String msg) {
        String s = CommonUIUtils.escapeSpecialChars(msg);
        return "<p><img href=\"" + IMAGE_WARNING + "\"/>" + s + "</p>";   //$NON-NLS-1$   
    }

    public static String toFormTextInfo(String msg) {
        String s = CommonUIUtils.escapeSpecialChars(msg);
        return "<p><img href=\"" + IMAGE_INFO + "\"/>" + s + "</p>";   //$NON-NLS-1$   
    }
        
	/**
	 * Each line becomes its own paragraph or list item. Leading groups of four spaces set the list
	 * indent: with the default width of 8, indentWidth is 32, so a line starting with eight spaces
	 * gets level 2 and indent 64.
	 */
	public static String toFormText(OutputFormatter untaggedOutput) {
	    String untaggedString = untaggedOutput.toString();
	    // The capacity is only a size hint for the tags that are added; the buffer grows as
	    // needed.
	    StringBuffer taggedBuffer = new StringBuffer(untaggedString.length()*3);
	    String tab = "    "; //$NON-NLS-1$
	    int tabLength = tab.length();
	    String openTag = ""; //$NON-NLS-1$
	    String closeTag = ""; //$NON-NLS-1$
	    taggedBuffer.append(formStr);
        // Calculate font width based on width of "M" character
        // This will adjust the indent based on how large the OS font is
        int emspaceWidth = 8;
        // Any failure here keeps the default width, including the case where no workbench window
        // is active and getActiveWorkbenchWindow returns null.
        try {
            emspaceWidth = CommonUIUtils.calculateStringWidth(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), "M", 0); //$NON-NLS-1$
        } catch (Exception e) {
            // Use the default value if a gross failure happens
        }
	    int indentWidth = emspaceWidth * tabLength;
	    for (String line: untaggedString.split(OutputFormatter.NEW_LINE_STR)) {
	        StringBuffer lineBuffer = new StringBuffer(line);
	        int indentLevel = 0;
	        // The strict comparison keeps at least one character: a line of exactly four spaces is
	        // not stripped and stays a plain paragraph.
	        while (lineBuffer.length() > tabLength && tab.equals(lineBuffer.substring(0, tabLength))) {
	            ++indentLevel;
	            lineBuffer.delete(0, tabLength);
            }
	        if (indentLevel > 0) { //then treat as list
	            // A text bullet with an empty value shows no bullet glyph, so only the indent
	            // marks the nesting.
	            openTag = "<li style='text' value='' indent='" + indentLevel * indentWidth + "'>";
	            closeTag = "</li>";
	        }
	        else {
	            openTag = "<p>";
	            closeTag = "</p>";	            
	        }
	        // Line content goes through escapeHTMLString, so known FormText tags already in the
	        // output still render while stray angle brackets and ampersands are escaped.
	        taggedBuffer
	            .append(openTag)
	            .append(escapeHTMLString(lineBuffer.toString()))
	            .append(closeTag)
	            .append(OutputFormatter.NEW_LINE_STR);
	    }
	    taggedBuffer.append("</form>"); //$NON-NLS-1$
	    return taggedBuffer.toString();
	    
	}
	
	/**
	 * Fix incomplete or incorrect XML tags, attribute tags, and escape XML characters other than 
	 * those used by the well-known FormText tags.  Non-breaking spaces are output as plain spaces.
	 * @param raw Any string
	 * @return A valid XML or FormText string that escapes and removes all invalid characters 
	 */
	public static StringBuffer escapeHTMLString(final String raw) {
		if (raw == null) {
			return null;
		}
		
		StringBuffer xml = new StringBuffer();
		boolean bInsideKnownTag = false;
		boolean bInsideAttribute = false;
		
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			// An ampersand is kept only if it already starts one of the five XML entities. For
			// example "a & b" becomes "a &amp; b" while "&lt;" stays as it is.
			if ('&' == c) {
				try {
					if (raw.substring(i, i+4).contentEquals("&lt;")
							|| raw.substring(i, i+4).contentEquals("&gt;")
							|| raw.substring(i, i+5).contentEquals("&amp;")
							|| raw.substring(i, i+6).contentEquals("&quot;")
							|| raw.substring(i, i+6).contentEquals("&apos;")) {
						xml.append(c);
					}
					else {
						xml.append("&amp;");
					}
				}
				catch (StringIndexOutOfBoundsException e) {
					// This only happens when there is not enough room for the longest entity string in the remaining string
					xml.append("&amp;");
				}
			}
			else if ('"' == c) {
				// Inside a recognised tag, quotes pass through and toggle the in-attribute state,
				// so a '>' inside an attribute value does not end the tag. Outside a tag, they
				// become entities.
				if (bInsideKnownTag) {
					bInsideAttribute = !bInsideAttribute;
					xml.append(c);
				}
				else {
					xml.append("&quot;");	
				}
			}
			else if ('\'' == c) {
				if (bInsideKnownTag) {
					bInsideAttribute = !bInsideAttribute;
					xml.append(c);
				}
				else {
					xml.append("&apos;");	
				}
			}
			else if ('\u00A0' == c) {
				xml.append(" ");
			}
			else if ('<' == c) {
				// A '<' passes through only when the rest of the string begins with a listed tag
				// and it is not inside an attribute value. This also marks the start of a known
				// tag.
				if (bInsideAttribute) {
					xml.append("&lt;");
				}
				else {
					String s = raw.substring(i);

					if (startWithWellKnownTag(s)) {
						xml.append(c);
						bInsideKnownTag = true;
					}
					else {
						xml.append("&lt;");
					}
				}
			}
			else if ('>' == c) {
				// Only a '>' that ends a recognised tag passes through. For example "<b>x</b> > y"
				// becomes "<b>x</b> &gt; y".
				if (bInsideKnownTag && !bInsideAttribute) {
					xml.append(c);
					bInsideKnownTag = false;
				}
				else {
					xml.append("&gt;");
				}
			}
			else {
				xml.append(c);
			}
		}
		
		return xml;
	}
	
	/**
	 * Matched as prefixes of the remaining text. Entries that end in a space or '>' stop longer
	 * names from matching, so "<bold>" matches neither "<b>" nor "<b ".
	 */
	private final static String[] wellKnownFormTextXmlTags = new String[] {
		"<a ", "</a", "<b>", "<b ", "</b ", "</b>", "<br/>", "<br />", "<img ", "</img>",
		"</img >", "<li>", "<li ", "</li>", "</li >", "<p>", "<p ", "</p", "</p>",
		"<span>", "<span ", "</span>", "</span ", "<form>", "</form>",
		};

	/**
	 * Linear scan that returns on the first prefix match; the order of the entries does not affect
	 * the result.
	 */
	private static boolean startWithWellKnownTag(final String str) {
		for (String tag : wellKnownFormTextXmlTags) {
			if (str.startsWith(tag)) {
				return true;
			}
		}
		
		return false;
	}
	
}
