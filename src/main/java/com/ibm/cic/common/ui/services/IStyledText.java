/*
 * Lets callers size, place, fill and print styled text without depending on one concrete control
 * class.
 */
package com.ibm.cic.common.ui.services;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A subset of the SWT StyledText widget API.
 */
public interface IStyledText {
	
	public Point computeSize(int wHint, int hHint, boolean changed);
	/**
	 * Exposes the real widget for code that needs a Control, such as layout or parenting.
	 */
	public Control getControl();
	public void setOrientation(int orientation);
	public String getText();
	public void setText(String text);
	public Composite getParent();
	public String getLineDelimiter();
	/**
	 * As in SWT, printing comes back as a Runnable, so the caller decides when and on which thread
	 * the job runs.
	 */
	public Runnable print(Device printer);
	public Point computeSize(int widthHint, int heightHint);
	public void setBounds(int x, int y, int width,
			int height);
	public void setLayoutData(Object layoutData);
	public void setEditable(boolean editable);
}
