/*
 * Draws one wizard step as an arrow with a notched left end and a pointed right end. setState
 * chooses among three appearances, and the overridden getForeground and getBackground, along with
 * getImage, return the colors and image for that state. paintControl uses them to fill the arrow
 * or clip an image to it, and then draws the text over it. computeSize sizes the arrow from the
 * text alone.
 */
package com.ibm.cic.common.ui.internal.widgets;

import com.ibm.cic.common.ui.internal.Messages;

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
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * A label drawn as an arrow whose colors and image depend on whether its step
 * is finished, current or in the future.
 */

public class WizardProgressLabel extends Canvas implements PaintListener {
	/**
	 * State values; any value other than FINISHED or CURRENT is drawn as FUTURE.
	 */
	public static final int FINISHED = 1;
	public static final int CURRENT = 2;
	public static final int FUTURE = 3;

	private String text;
	private int state = FUTURE;
	/**
	 * The default colors come from Display.getCurrent(), so the label must be created on the UI
	 * thread.
	 */
	private Color finishedBackgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	private Color finishedForegroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
	private Image finishedImage = null;
	private Color currentBackgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
	private Color currentForegroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
	private Image currentImage = null;
	private Color futureBackgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	private Color futureForegroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
	private Image futureImage = null;

	public WizardProgressLabel(Composite parent) {
		super(parent, SWT.NONE);
		Accessible accessible = getAccessible();
		accessible.addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = text;
			}

			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = text;
			}

			@Override
			public void getHelp(AccessibleEvent e) {
				// Only the current step gets the formatted help message; other states report the
				// bare text.
				if (state == CURRENT) {
					e.result = NLS.bind(Messages.WizardProgressLabel_AccessibilityHelp, text);
				} else {
					e.result = text;
				}
			}
		});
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

		addPaintListener(this);
	}

	/**
	 * Compute the size needed to draw the "arrow" around the text. The supplied
	 * width and height hints are ignored.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Adds 24 pixels of width, room for the 12-pixel text inset and the tip, and 12 of height.
		// Example: text 60 by 15 gives 84 by 27.
		GC gc = new GC(this);
		Point textSize = gc.stringExtent(text);
		textSize.x += 24;
		textSize.y += 12;
		gc.dispose();
		return textSize;
	}

	/**
	 * Neither redraws nor relayouts, so set the text before sizing or painting.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Only redraws, since the size depends on the text and not on the state.
	 */
	public void setState(int state) {
		this.state = state;
		redraw();
	}

	/**
	 * The foreground colors the text, and the background fills the arrow whenever no image is
	 * drawn; these setters don't redraw.
	 */
	public void setFinishedAppearance(Color foreground, Color background, Image image) {
		finishedForegroundColor = foreground;
		finishedBackgroundColor = background;
		finishedImage = image;
	}

	public void setCurrentAppearance(Color foreground, Color background, Image image) {
		currentForegroundColor = foreground;
		currentBackgroundColor = background;
		currentImage = image;
	}

	public void setFutureAppearance(Color foreground, Color background, Image image) {
		futureForegroundColor = foreground;
		futureBackgroundColor = background;
		futureImage = image;
	}

	/**
	 * Overridden so paintControl gets the color of the current state rather than the canvas's own.
	 */
	@Override
	public Color getForeground() {
		if (state == FINISHED) {
			return finishedForegroundColor;
		} else if (state == CURRENT) {
			return currentForegroundColor;
		}
		// assume FUTURE
		return futureForegroundColor;
	}

	@Override
	public Color getBackground() {
		if (state == FINISHED) {
			return finishedBackgroundColor;
		} else if (state == CURRENT) {
			return currentBackgroundColor;
		}
		// assume FUTURE
		return futureBackgroundColor;
	}

	public Image getImage() {
		if (state == FINISHED) {
			return finishedImage;
		} else if (state == CURRENT) {
			return currentImage;
		}
		// assume FUTURE
		return futureImage;
	}

	public void paintControl(PaintEvent e) {
		GC thisGC = e.gc;
		thisGC.setAntialias(SWT.ON);
		// Shrinking by 1 makes the far coordinates the last pixel column and row. Example: 100 by
		// 30 gives (0,0), (94,0), (99,14), (94,29), (0,29), (6,14): a 5-pixel tip and a 6-pixel
		// notch.
		Point widgetSize = ((Control) e.widget).getSize();
		widgetSize.x--;
		widgetSize.y--;
		int[] polyPoints = { 0, 0, widgetSize.x - 5, 0, widgetSize.x, widgetSize.y / 2, widgetSize.x - 5, widgetSize.y,
				0, widgetSize.y, 6, widgetSize.y / 2 };
		thisGC.setForeground(getForeground());
		thisGC.setBackground(getBackground());

		// Copies the parent's background image from this label's location, so the area outside the
		// arrow matches what the parent shows there.
		Image parentBackgroundImage = getParent().getBackgroundImage();
		if (parentBackgroundImage != null) {
			Point location = getLocation();
			thisGC.drawImage(parentBackgroundImage, location.x, location.y, widgetSize.x, widgetSize.y, 0, 0,
					widgetSize.x, widgetSize.y);
		}
		Image image = getImage();
		// The image is clipped to the arrow only when the GC is already in advanced mode;
		// otherwise, or with no image, the arrow is filled with the background color.
		if (image != null && thisGC.getAdvanced()) {
			Region region = new Region(getDisplay());
			region.add(polyPoints);
			thisGC.setClipping(region);
			thisGC.drawImage(image, 0, 0);
			// Clipping is removed before the region is disposed, so the GC no longer refers to it.
			thisGC.setClipping((Region) null);
			region.dispose();
		} else {
			thisGC.fillPolygon(polyPoints);
		}

		// The text starts 12 pixels in, past the 6-pixel notch, and is centred vertically then
		// raised 1 pixel; it is drawn transparent over the fill or image.
		thisGC.drawText(text, 12, widgetSize.y / 2 - thisGC.stringExtent(text).y / 2 - 1, true);
	}

}
