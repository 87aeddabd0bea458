package com.ibm.cic.common.ui.internal.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays out the wizard area: the permanent control (the breadcrumbs), when set, runs across the top
 * at its preferred height, and every other child is stacked in the space below, where the view
 * shows one page at a time. Hidden children do not count towards the preferred size.
 */
class WizardAreaLayout extends Layout {

	final int marginWidth;
	final int marginHeight;
	final int minimumWidth;
	final int minimumHeight;

	private Control permanent;

	WizardAreaLayout(int marginWidth, int marginHeight, int minimumWidth, int minimumHeight) {
		this.marginWidth = marginWidth;
		this.marginHeight = marginHeight;
		this.minimumWidth = minimumWidth;
		this.minimumHeight = minimumHeight;
	}

	/**
	 * Sets the control kept on top, or null for none. While none is set, the former one is hidden
	 * by the view and stays out of the size computation.
	 */
	void setPermanent(Control control) {
		permanent = control;
	}

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int innerWidth = wHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, wHint - 2 * marginWidth);
		int width = 0;
		int height = 0;
		for (Control child : composite.getChildren()) {
			if (child != permanent && child.getVisible()) {
				Point size = child.computeSize(innerWidth, SWT.DEFAULT, flushCache);
				width = Math.max(width, size.x);
				height = Math.max(height, size.y);
			}
		}
		int top = permanentHeight(innerWidth == SWT.DEFAULT ? width : innerWidth, flushCache);
		width = Math.max(minimumWidth, width + 2 * marginWidth);
		height = Math.max(minimumHeight, height + top + 2 * marginHeight);
		return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
	}

	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		int x = area.x + marginWidth;
		int y = area.y + marginHeight;
		int width = Math.max(0, area.width - 2 * marginWidth);
		int height = Math.max(0, area.height - 2 * marginHeight);
		int top = permanentHeight(width, flushCache);
		if (top > 0) {
			permanent.setBounds(x, y, width, top - marginHeight);
		}
		for (Control child : composite.getChildren()) {
			if (child != permanent) {
				child.setBounds(x, y + top, width, Math.max(0, height - top));
			}
		}
	}

	/**
	 * The height the permanent control takes, including the gap below it; 0 without one.
	 */
	private int permanentHeight(int width, boolean flushCache) {
		if (permanent == null || permanent.isDisposed() || !permanent.getVisible()) {
			return 0;
		}
		return permanent.computeSize(width, SWT.DEFAULT, flushCache).y + marginHeight;
	}
}
