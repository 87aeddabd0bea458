/*
 * Draws a wizard's steps as arrow-shaped crumbs followed by a small closing element, wrapping onto
 * new rows when a width limit is reached and showing one crumb, or the closing element, as
 * selected. setCrumbs stores the labels and the selected index, then triggers a relayout and a
 * repaint. computeSize and paintControl both call generatePaths, which builds one outline and one
 * fill Path per crumb from the current fonts, and each caller disposes every path it receives.
 * Unset colors and fonts fall back to the control's font or system colors, and some of those
 * defaults change under high contrast. Accessibility queries describe the selected crumb's label
 * as a read-only label with no children.
 */
package com.ibm.cic.common.ui.internal.widgets;

import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.wizardry.IWizardBreadCrumbs;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WizardBreadcrumbs extends Canvas implements PaintListener, IWizardBreadCrumbs {

	/**
	 * Inner width of the closing element; with its two 2-pixel cut corners its outline spans 9
	 * pixels in all.
	 */
	private static final int TERMINUS_WIDTH = 5;
	/**
	 * Labels given to setCrumbs; null until then, and generatePaths reads its length, so sizing
	 * and painting need setCrumbs to have run first.
	 */
	private String[] crumbs;
	/**
	 * Index of the selected crumb, from 0 to crumbs.length inclusive; crumbs.length selects the
	 * closing element, which paintControl then draws with the selected colors.
	 */
	private int position;

	/**
	 * Each font and color field may be null, in which case its getter falls back to the control's
	 * font or a system color of the current display.
	 */
	private Font selectedFont;
	private Font unselectedFont;
	private Color selectedBorderStartColor; // selected crumb
	private Color selectedBorderEndColor;
	private Color unselectedBorderStartColor; // unselected crumb
	private Color unselectedBorderEndColor;
	private Color selectedFillStartColor; // linear gradient for selected crumb fill
	private Color selectedFillEndColor;
	private Color unselectedFillStartColor; // linear gradient for unselected
											// crumb fill
	private Color unselectedFillEndColor;
	private Color selectedTextColor;
	private Color unselectedTextColor;

	/**
	 * Opens a 100 by 200 shell holding four crumbs with the second one selected, and runs the
	 * event loop until the shell is closed.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		FillLayout fillLayout = new FillLayout();
		shell.setLayout(fillLayout);
		shell.setSize(100, 200);
		WizardBreadcrumbs crumb = new WizardBreadcrumbs(shell);
		crumb.setCrumbs(new String[] { "Lorem", "Ipsum", "Dolor", "Mattis" }, 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		display.dispose();
	}

	public WizardBreadcrumbs(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED | 1);

		// All drawing happens in paintControl; the canvas paints nothing else itself.
		addPaintListener(this);

		Accessible accessible = getAccessible();
		accessible.addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				// Before setCrumbs is called, or while the closing element past the last crumb is
				// selected, there is nothing to report, so the result is left unset.
				if (crumbs == null || position == crumbs.length) {
					return;
				}
				e.result = crumbs[position];
			}

			@Override
			public void getDescription(AccessibleEvent e) {
				if (crumbs == null || position == crumbs.length) {
					return;
				}
				e.result = crumbs[position];
			}

			@Override
			public void getHelp(AccessibleEvent e) {
				if (crumbs == null || position == crumbs.length) {
					return;
				}
				e.result = NLS.bind(Messages.WizardProgressLabel_AccessibilityHelp, crumbs[position]);
			}
		});
		// Presents the whole control as one read-only label with no children, whose location is
		// its bounds mapped from the parent's coordinates to the display's.
		accessible.addAccessibleControlListener(new AccessibleControlAdapter() {
			@Override
			public void getChildAtPoint(AccessibleControlEvent e) {
				e.childID = ACC.CHILDID_SELF;
			}

			@Override
			public void getLocation(AccessibleControlEvent e) {
				Rectangle rect = getDisplay().map(getParent(), null, getBounds());
				e.x = rect.x;
				e.y = rect.y;
				e.width = rect.width;
				e.height = rect.height;
			}

			@Override
			public void getChildCount(AccessibleControlEvent e) {
				e.detail = 0;
			}

			@Override
			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_LABEL;
			}

			@Override
			public void getState(AccessibleControlEvent e) {
				e.detail = ACC.STATE_READONLY;
			}
		});
	}

	/**
	 * Compute the size needed to draw the breadcrumbs with the given calculations.
	 * The supplied width and height hints are "suggestions" - if they are too
	 * narrow or short to display the whole thing comfortably, this will ignore
	 * them in favor of a big enough height/length.
	 */
	@Override
	public Point computeSize(int hintx, int hinty, boolean changed) {
		// Path needs advanced graphics, so without them, or with 8 bits of color depth or less,
		// the control asks for no space, just as paintControl draws nothing in that case.
		GC gc = new GC(this);
		gc.setAdvanced(true);
		if (!gc.getAdvanced() || getDisplay().getDepth() <= 8) {
			gc.dispose();
			return new Point(0, 0);
		}
		gc.setFont(getSelectedFont());
		// The hints act as lower bounds that each crumb's path can only raise; SWT.DEFAULT is -1,
		// so an unhinted side is set by the paths alone.
		int biggestX = hintx;
		int biggestY = hinty;
		// The width hint is passed on as the wrap limit, so crumbs wrap only when a width is given
		// and stay on one row under SWT.DEFAULT.
		Path[][] paths = generatePaths(gc, hintx, hinty);
		float[] bounds = new float[4];
		for (int i = 0; i < paths.length; i++) {
			paths[i][0].getBounds(bounds);
			// Only the outline is measured, since the fill lies inside it. Example: bounds x 4 and
			// width 80 give 85, because the float bounds are truncated and the right edge pixel
			// itself must fit.
			biggestX = Math.max(biggestX, ((int) (bounds[0] + bounds[2])) + 1);
			biggestY = Math.max(biggestY, ((int) (bounds[1] + bounds[3])) + 1);
			// These paths serve only for measuring, so both are disposed here.
			paths[i][0].dispose();
			paths[i][1].dispose();
		}
		gc.dispose();
		return new Point(biggestX, biggestY);
	}

	/**
	 * Generate paths which can be used either to compute the size of the
	 * breadcrumb widget or to draw it. Returns an array with one entry per
	 * breadcrumb, plus a last entry that's for an element to fill space.
	 */
	private Path[][] generatePaths(GC thisGC, int width, int height) {
		// The first crumb starts 4 pixels in; every wrapped row starts at x 0.
		int outlineBaselineX = 4;
		int outlineBaselineY = 0;

		thisGC.setFont(getSelectedFont());

		// Row height. Plus 4 so there's a space between the text and the
		// breadcrumb
		int rowHeight = thisGC.getFontMetrics().getHeight() + 4;

		// one outline and one fill path per crumb, plus the final element
		Path[][] paths = new Path[crumbs.length + 1][2];

		Path outlinePath, fillPath;
		// Each crumb's outline is a box with 2-pixel cut corners on the left and an arrow tip
		// reaching 8 pixels past the box on the right; the fill follows the same shape about 2
		// pixels inside.
		for (int i = 0; i < crumbs.length; i++) {
			// Each crumb is measured with its own font.
			thisGC.setFont(getFontForCrumb(i));
			// text width plus extra width for the crumb's ends
			int horizontalDistance = thisGC.textExtent(crumbs[i]).x + 40;
			// leave extra room before the selected crumb
			if (position == i && i != 0) {
				outlineBaselineX += 12;
			}

			// if we're too long, have to move down a row
			if (width != SWT.DEFAULT && outlineBaselineX + horizontalDistance + 8 + 2 > width) {
				// Wrap check: at x 100, a label 50 wide gives a distance of 90, and with width 180
				// the test 100 + 90 + 10 = 200 > 180 moves the crumb to x 0, rowHeight plus 5
				// lower.
				outlineBaselineX = 0;
				outlineBaselineY += rowHeight + 5;
			}
			// begin drawing curves

			// create outline path
			outlinePath = new Path(thisGC.getDevice());

			// create fill path inside the outline
			fillPath = new Path(thisGC.getDevice());
			// move fill x-coord
			int fillBaselineX = outlineBaselineX + 2;

			// Both paths run down the left side, along the bottom, out to the tip, and back along
			// the top to their start.
			outlinePath.moveTo(outlineBaselineX, outlineBaselineY + 2);
			fillPath.moveTo(fillBaselineX, outlineBaselineY + 2 + 2);
			outlinePath.lineTo(outlineBaselineX, outlineBaselineY + rowHeight - 2);
			fillPath.lineTo(fillBaselineX, outlineBaselineY + rowHeight - 2 - 1);
			outlinePath.lineTo(outlineBaselineX + 2, outlineBaselineY + rowHeight);
			fillPath.lineTo(fillBaselineX + 2, outlineBaselineY + rowHeight - 1);
			outlinePath.lineTo(outlineBaselineX + 2 + horizontalDistance, outlineBaselineY + rowHeight);
			fillPath.lineTo(fillBaselineX + horizontalDistance, outlineBaselineY + rowHeight - 1);

			// The tip is a 2-pixel vertical edge centred on half the row height rather than a
			// single point.
			outlinePath.lineTo(outlineBaselineX + 2 + horizontalDistance + 8, outlineBaselineY + rowHeight / 2 + 1);
			fillPath.lineTo(fillBaselineX + 2 + horizontalDistance + 5, outlineBaselineY + rowHeight / 2 + 1);
			outlinePath.lineTo(outlineBaselineX + 2 + horizontalDistance + 8, outlineBaselineY + rowHeight / 2 - 1);
			fillPath.lineTo(fillBaselineX + 2 + horizontalDistance + 4, outlineBaselineY + rowHeight / 2 - 1);
			outlinePath.lineTo(outlineBaselineX + 2 + horizontalDistance, outlineBaselineY);
			fillPath.lineTo(fillBaselineX + horizontalDistance, outlineBaselineY + 2);
			outlinePath.lineTo(outlineBaselineX + 2, outlineBaselineY);
			fillPath.lineTo(fillBaselineX + 2, outlineBaselineY + 2);
			outlinePath.lineTo(outlineBaselineX, outlineBaselineY + 2);
			fillPath.lineTo(fillBaselineX, outlineBaselineY + 2 + 2);

			// move the X coordinate along, plus the terminus
			outlineBaselineX += (2 + horizontalDistance + 3);
			// jump ahead 3 so there's a space between elements
			paths[i][0] = outlinePath;
			paths[i][1] = fillPath;
		}
		// generate final element
		outlineBaselineX += 9;
		// The closing element sits 9 pixels after the last advance and wraps like a crumb when its
		// 9-pixel outline would cross the width.
		if (width != SWT.DEFAULT && outlineBaselineX + TERMINUS_WIDTH + 4 > width) {
			outlineBaselineX = 0;
			outlineBaselineY += rowHeight + 5;
		}
		outlinePath = new Path(thisGC.getDevice());
		fillPath = new Path(thisGC.getDevice());
		int fillBaselineX = outlineBaselineX + 2;
		// A rectangle with 2-pixel cut corners; its fill is a plain rectangle that leaves the
		// corners out.
		outlinePath.moveTo(outlineBaselineX, outlineBaselineY + 2);
		outlinePath.lineTo(outlineBaselineX, outlineBaselineY + rowHeight - 2);
		outlinePath.lineTo(outlineBaselineX + 2, outlineBaselineY + rowHeight);
		outlinePath.lineTo(outlineBaselineX + 2 + TERMINUS_WIDTH, outlineBaselineY + rowHeight);
		outlinePath.lineTo(outlineBaselineX + 2 + TERMINUS_WIDTH + 2, outlineBaselineY + rowHeight - 2);
		outlinePath.lineTo(outlineBaselineX + 2 + TERMINUS_WIDTH + 2, outlineBaselineY + 2);
		outlinePath.lineTo(outlineBaselineX + 2 + TERMINUS_WIDTH, outlineBaselineY);
		outlinePath.lineTo(outlineBaselineX + 2, outlineBaselineY);
		outlinePath.lineTo(outlineBaselineX, outlineBaselineY + 2);

		fillPath.moveTo(fillBaselineX, outlineBaselineY + 2);
		fillPath.lineTo(fillBaselineX, outlineBaselineY + rowHeight - 1);
		fillPath.lineTo(fillBaselineX + TERMINUS_WIDTH + 1, outlineBaselineY + rowHeight - 1);
		fillPath.lineTo(fillBaselineX + TERMINUS_WIDTH + 1, outlineBaselineY + 2);

		// initialize final element
		paths[paths.length - 1][0] = outlinePath;
		paths[paths.length - 1][1] = fillPath;

		return paths;
	}

	/**
	 * Used only while building paths; paintControl picks fonts itself by the same rule, so the
	 * measured and drawn text widths match.
	 */
	private Font getFontForCrumb(int crumb) {
		if (crumb == position) {
			return getSelectedFont();
		}
		return getUnselectedFont();
	}

	/**
	 * These getters return the field when set, otherwise a system color of Display.getCurrent(),
	 * which is null off the UI thread, so they must run on it.
	 */
	private Color getSelectedBorderEndColor() {
		return selectedBorderEndColor == null ? Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)
				: selectedBorderEndColor;
	}

	private Color getSelectedBorderStartColor() {
		return selectedBorderStartColor == null ? Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)
				: selectedBorderStartColor;
	}

	private Color getSelectedFillEndColor() {
		// Under high contrast the default selected fill uses the title background at both ends,
		// giving a solid fill; colors that were set are used as they are in either mode.
		if (!Display.getCurrent().getHighContrast()) {
			return selectedFillEndColor == null
					? Display.getCurrent().getSystemColor(SWT.COLOR_BLUE) : selectedFillEndColor;
		}
		return selectedFillEndColor == null ? Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_BACKGROUND)
				: selectedFillEndColor;
	}

	private Color getSelectedFillStartColor() {
		if (!Display.getCurrent().getHighContrast()) {
			return selectedFillStartColor == null
					? Display.getCurrent().getSystemColor(SWT.COLOR_GRAY) : selectedFillStartColor;
		}
		return selectedFillStartColor == null ? Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_BACKGROUND)
				: selectedFillStartColor;
	}

	/**
	 * Falls back to the control's font; this font also sets the row height in generatePaths.
	 */
	private Font getSelectedFont() {
		return selectedFont == null ? getFont() : selectedFont;
	}

	private Color getSelectedTextColor() {
		if (!Display.getCurrent().getHighContrast()) {
			return selectedTextColor == null ? Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)
					: selectedTextColor;
		}
		return selectedTextColor == null ? Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_FOREGROUND)
				: selectedTextColor;
	}

	private Color getUnselectedBorderEndColor() {
		return unselectedBorderEndColor == null ? Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY)
				: unselectedBorderEndColor;
	}

	private Color getUnselectedBorderStartColor() {
		return unselectedBorderStartColor == null ? Display.getCurrent().getSystemColor(SWT.COLOR_GRAY)
				: unselectedBorderStartColor;
	}

	private Color getUnselectedFillEndColor() {
		return unselectedFillEndColor == null ? Display.getCurrent().getSystemColor(SWT.COLOR_GRAY)
				: unselectedFillEndColor;
	}

	private Color getUnselectedFillStartColor() {
		return unselectedFillStartColor == null ? Display.getCurrent().getSystemColor(SWT.COLOR_GRAY)
				: unselectedFillStartColor;
	}

	private Font getUnselectedFont() {
		return unselectedFont == null ? getFont() : unselectedFont;
	}

	private Color getUnselectedTextColor() {
		return unselectedTextColor == null ? Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY)
				: unselectedTextColor;
	}

	public void paintControl(PaintEvent e) {
		GC thisGC = e.gc;
		thisGC.setAdvanced(true);
		// With no advanced graphics, or with 8 bits of color depth or less, nothing is drawn, not
		// even the cleared background.
		if (!thisGC.getAdvanced() || getDisplay().getDepth() <= 8) {
			return;
		}
		thisGC.setAntialias(SWT.ON);
		Rectangle carea = getClientArea();

		// Wrapping against the client width less 1 keeps each row's rightmost drawn pixel inside
		// the client area.
		Path[][] paths = generatePaths(thisGC, carea.width - 1, carea.height - 1);
		Path borderPath;
		Path fillPath;

		// clear entire section
		thisGC.setBackground(getParent().getBackground());
		thisGC.fillRectangle(0, 0, carea.width, carea.height);

		// go in reverse order: since final element is filled in by basically
		// all others, frontmost element should be last
		for (int i = paths.length - 1; i >= 0; i--) {
			// The loop runs back to front, closing element first and crumb 0 last, so each crumb's
			// tip is drawn over the left end of the crumb after it.
			borderPath = paths[i][0];
			fillPath = paths[i][1];

			float bounds[] = new float[4];
			borderPath.getBounds(bounds);
			// clear the crumb's area
			thisGC.setBackground(getParent().getBackground());
			thisGC.setForeground(getParent().getForeground());
			// Filling the outline with the parent background first erases whatever part of the
			// next crumb this shape covers, so the two don't show through each other.
			thisGC.fillPath(borderPath);

			// fill using appropriate color
			Color borderStart, borderEnd, fillStart, fillEnd, textColor;
			Font font;
			Pattern borderPattern, fillPattern;
			// When position equals crumbs.length, the closing element takes this branch.
			if (i == position) {
				borderStart = getSelectedBorderStartColor();
				borderEnd = getSelectedBorderEndColor();
				fillStart = getSelectedFillStartColor();
				fillEnd = getSelectedFillEndColor();
				textColor = getSelectedTextColor();
				font = getSelectedFont();
			} else {
				borderStart = getUnselectedBorderStartColor();
				borderEnd = getUnselectedBorderEndColor();
				fillStart = getUnselectedFillStartColor();
				fillEnd = getUnselectedFillEndColor();
				textColor = getUnselectedTextColor();
				font = getUnselectedFont();
			}
			// draw the border and fill
			borderPattern = new Pattern(e.display, bounds[0] - 1.0f, bounds[3] / 2.0f, bounds[0] + bounds[2],
					bounds[3] / 2.0f, borderStart, borderEnd);
			// Both gradients run left to right across the outline's bounds at a constant y, so the
			// color varies only horizontally; the border's gradient starts 1 pixel further left.
			fillPattern = new Pattern(e.display, bounds[0], bounds[3] / 2.0f, bounds[0] + bounds[2], bounds[3] / 2.0f,
					fillStart, fillEnd);

			// Under high contrast only the selected shape gets its gradient fill; the rest keep
			// the parent background set above, and every border keeps the parent foreground.
			if (!Display.getCurrent().getHighContrast() || i == position) {
				thisGC.setBackgroundPattern(fillPattern);
			}
			thisGC.fillPath(fillPath);

			if (!Display.getCurrent().getHighContrast()) {
				thisGC.setForegroundPattern(borderPattern);
			}
			thisGC.drawPath(borderPath);

			// show text.
			if (i != paths.length - 1) {
				// The closing element, last in the array, has no label.
				thisGC.setFont(font);
				if (i != position) {
					if (!Display.getCurrent().getHighContrast()) {
						thisGC.setForeground(textColor);
					} else {
						thisGC.setForeground(getParent().getForeground());
					}
				} else {
					thisGC.setForeground(textColor);
				}
				thisGC.setBackground(getBackground());
				// Centers the label on the outline's bounds. Example: bounds x 4 and width 80 with
				// text 30 wide give 4 + 40 - 15 = 29.
				int textX = (int) (bounds[0] + bounds[2] / 2 - thisGC.textExtent(crumbs[i]).x / 2);
				int textY = (int) (bounds[1] + bounds[3] / 2 - thisGC.getFontMetrics().getHeight() / 2);
				// Drawn transparent so the fill stays visible behind the glyphs.
				thisGC.drawText(crumbs[i], textX, textY, true);
			}
			// Paths and patterns are built anew on each paint, so the GC's patterns are cleared
			// and all four objects are disposed before the next crumb.
			thisGC.setBackgroundPattern(null);
			thisGC.setForegroundPattern(null);

			// dispose of everything
			borderPath.dispose();
			fillPath.dispose();
			fillPattern.dispose();
			borderPattern.dispose();
		}
	}

	public void setCrumbs(String[] crumbs, int position) {
		// An empty array is rejected, as is any position outside 0 to crumbs.length, where
		// crumbs.length selects the closing element.
		if (crumbs.length <= 0) {
			throw new IllegalArgumentException();
		}
		this.crumbs = crumbs;
		if (position < 0 || position > crumbs.length) {
			throw new IllegalArgumentException();
		}
		// Pending paints are flushed before the new position is stored; the parent's layout then
		// lets it ask computeSize for the size of the new labels.
		update();
		this.position = position;
		getParent().layout();
		redraw();
	}

	/**
	 * None of these setters repaints or relayouts, so a change shows at the next paint; null
	 * restores the default, and a new font changes crumb widths and row height only at the next
	 * layout.
	 */
	public void setSelectedFont(Font selectedFont) {
		this.selectedFont = selectedFont;
	}

	public void setUnselectedFont(Font unselectedFont) {
		this.unselectedFont = unselectedFont;
	}

	public void setSelectedBorderEndColor(Color selectedBorderEndColor) {
		this.selectedBorderEndColor = selectedBorderEndColor;
	}

	public void setSelectedBorderStartColor(Color selectedBorderStartColor) {
		this.selectedBorderStartColor = selectedBorderStartColor;
	}

	public void setSelectedFillEndColor(Color selectedFillEndColor) {
		this.selectedFillEndColor = selectedFillEndColor;
	}

	public void setSelectedFillStartColor(Color selectedFillStartColor) {
		this.selectedFillStartColor = selectedFillStartColor;
	}

	public void setSelectedTextColor(Color selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}

	public void setUnselectedBorderEndColor(Color unselectedBorderEndColor) {
		this.unselectedBorderEndColor = unselectedBorderEndColor;
	}

	public void setUnselectedBorderStartColor(Color unselectedBorderStartColor) {
		this.unselectedBorderStartColor = unselectedBorderStartColor;
	}

	public void setUnselectedFillEndColor(Color unselectedFillEndColor) {
		this.unselectedFillEndColor = unselectedFillEndColor;
	}

	public void setUnselectedFillStartColor(Color unselectedFillStartColor) {
		this.unselectedFillStartColor = unselectedFillStartColor;
	}

	public void setUnselectedTextColor(Color unselectedTextColor) {
		this.unselectedTextColor = unselectedTextColor;
	}

	/**
	 * Returns this canvas itself as the control behind the interface.
	 */
	public Control getControl() {
		return this;
	}
}
