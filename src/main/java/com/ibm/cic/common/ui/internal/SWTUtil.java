package com.ibm.cic.common.ui.internal;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;

/**
 * SWT helpers for buttons laid out in a GridLayout.
 */
public class SWTUtil {

	private SWTUtil() {
	}

	/**
	 * Makes the button at least the standard dialog button width, or wider when its label needs
	 * more. A button without layout data gets a new GridData; other layout data is left alone.
	 */
	public static void setButtonDimensionHint(Button button) {
		Object layoutData = button.getLayoutData();
		if (layoutData == null) {
			layoutData = new GridData();
			button.setLayoutData(layoutData);
		}
		if (layoutData instanceof GridData) {
			GridData gd = (GridData) layoutData;
			gd.horizontalAlignment = GridData.FILL;
			int widthHint = new PixelConverter(button).convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
			gd.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		}
	}
}
