package com.ibm.cic.common.ui.internal.parts;

import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * A hyperlink that does not allow repeated activations within a certain
 * threshold, so to prevent double activations from double clicks.
 * 
 */
public class CicImageHyperlink extends ImageHyperlink {

	private long lastActivationTime = 0;

	public CicImageHyperlink(Composite parent, int style) {
		super(parent, style);
	}
	
	protected void handleActivate(Event e) {

		// The first activation always passes; a later one is dropped when it comes sooner than the
		// plugin's long-operation delay after the previous one.
		if (lastActivationTime == 0) {
			// first event time
			lastActivationTime = System.currentTimeMillis();
		} else {
			// second+ event time
			long delay = System.currentTimeMillis() - lastActivationTime;
			
			// The timestamp is updated even for a dropped activation, so steady rapid clicking
			// keeps every click after the first suppressed.
			lastActivationTime = System.currentTimeMillis();

			if (delay < CicCommonUiPlugin.getDefault().getLongOperationDelay()) {
				return;
			}
		}
		super.handleActivate(e);
	}
}
