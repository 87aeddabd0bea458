/* Stand-in for the installer's desktop UI services bundle, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.ui.swt;

import com.ibm.cic.common.ui.services.IStyledText;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A StyledText that is itself the IStyledText, so layouts may cast the control to either.
 */
public class DesktopStyledText extends StyledText implements IStyledText {

	public DesktopStyledText(Composite parent, int style) {
		super(parent, style);
	}

	public Control getControl() {
		return this;
	}

	/**
	 * The device must be a Printer; the runnable prints the whole text as one job.
	 */
	public Runnable print(Device printer) {
		return print((Printer) printer);
	}
}
