/*
 * Adds a description block below the link. computeSize adds the height of the wrapped lines and,
 * with no width hint, widens to fit the longest line. paintHyperlink shrinks the link's rectangle
 * to leave room for the same lines. Both wrap with the description font, so they get the same line
 * count for the same width. A null or empty description keeps the superclass behaviour.
 */
package com.ibm.cic.common.ui.internal.parts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * An image hyperlink that draws a description under the link, wrapped to the width it is given,
 * in its own font and colour. With SWT.CENTER the description lines are centred.
 */
public class ImageDesHyperlink extends CicImageHyperlink {

	private String description;
	private Font descriptionFont;
	private Color descriptionColor;

	public ImageDesHyperlink(Composite parent, int style) {
		super(parent, style);
	}

	public void setDescription(String description) {
		this.description = description;
		redraw();
	}

	public void setDescriptionFont(Font font) {
		this.descriptionFont = font;
		redraw();
	}

	public void setDescriptionColor(Color color) {
		this.descriptionColor = color;
		redraw();
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		if (description == null || description.length() == 0) {
			return size;
		}
		// The GC only measures text and is disposed in finally, even if measuring throws.
		GC gc = new GC(this);
		try {
			gc.setFont(getDescriptionFont());
			// The hint includes both margins, so text wraps at the inner width; for example, wHint
			// 200 with marginWidth 5 wraps at 190.
			String[] lines = wrap(gc, wHint == SWT.DEFAULT ? SWT.DEFAULT : wHint - 2 * marginWidth);
			if (wHint == SWT.DEFAULT) {
				for (String line : lines) {
					size.x = Math.max(size.x, gc.textExtent(line).x + 2 * marginWidth);
				}
			}
			if (hHint == SWT.DEFAULT) {
				// Adds the gap plus one font height per line; for example, 3 lines of 15 pixels
				// with textSpacing 4 add 49.
				size.y += textSpacing + lines.length * gc.getFontMetrics().getHeight();
			}
		} finally {
			gc.dispose();
		}
		return size;
	}

	protected void paintHyperlink(GC gc) {
		if (description == null || description.length() == 0) {
			super.paintHyperlink(gc);
			return;
		}
		Rectangle area = getClientArea();
		Font linkFont = gc.getFont();
		Color linkColor = gc.getForeground();
		gc.setFont(getDescriptionFont());
		String[] lines = wrap(gc, area.width - 2 * marginWidth);
		int lineHeight = gc.getFontMetrics().getHeight();
		// The link gets what remains after the lines and gap, clamped to 0 when the area is too
		// short.
		int linkHeight = Math.max(0, area.height - lines.length * lineHeight - textSpacing);
		gc.setFont(linkFont);
		super.paintHyperlink(gc, new Rectangle(area.x, area.y, area.width, linkHeight));

		gc.setFont(getDescriptionFont());
		if (descriptionColor != null) {
			gc.setForeground(descriptionColor);
		}
		int y = area.y + linkHeight + textSpacing;
		boolean center = (getStyle() & SWT.CENTER) != 0;
		for (String line : lines) {
			int x = area.x + marginWidth;
			if (center) {
				x = area.x + (area.width - gc.textExtent(line).x) / 2;
			}
			gc.drawText(line, x, y, true);
			y += lineHeight;
		}
		// Restores the font and colour the caller's GC came in with.
		gc.setFont(linkFont);
		gc.setForeground(linkColor);
	}

	private Font getDescriptionFont() {
		return descriptionFont != null ? descriptionFont : getFont();
	}

	/**
	 * Splits the description at line breaks and, when a width is given, between words so that
	 * each line fits; a single word wider than the width stays on its own line.
	 */
	private String[] wrap(GC gc, int width) {
		List<String> lines = new ArrayList<String>();
		for (String paragraph : description.split("\n")) { //$NON-NLS-1$
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ")) { //$NON-NLS-1$
				// A word starts a new line only if the current line already has text, so an
				// overlong word stays alone; SWT.DEFAULT turns wrapping off.
				if (line.length() > 0 && width != SWT.DEFAULT && gc.textExtent(line + " " + word).x > width) { //$NON-NLS-1$
					lines.add(line.toString());
					line.setLength(0);
				}
				if (line.length() > 0) {
					line.append(' ');
				}
				line.append(word);
			}
			lines.add(line.toString());
		}
		return lines.toArray(new String[lines.size()]);
	}
}
