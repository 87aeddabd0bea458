package com.ibm.cic.common.ui.internal.parts;

import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * ProgressMonitorPart variant that turns off immediate label updating
 * and periodically updates the label and its tooltip from a background thread.
 */
public class CicProgressMonitorPart extends ProgressMonitorPart {

	private final CicProgressLabelUpdater labelUpdateThread = new CicProgressLabelUpdater(this);

	public CicProgressMonitorPart(Composite parent, Layout layout) {
		super(parent, layout);
	}

	/**
	 * Hiding the part stops the updater; showing it again starts it anew.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			this.labelUpdateThread.start();
		} else {
			this.labelUpdateThread.stop();
		}
	}

	protected void updateLabel() {
		/*
		 * Do nothing. The label is controlled by the label update thread.
		 */
	}

	/**
	 * Called only from the updater thread's UI runnable; the tooltip repeats the full label text.
	 */
	protected void updateLabelAndTooltip() {
		super.updateLabel();
		super.fLabel.setToolTipText(super.fLabel.getText());
	}
}
