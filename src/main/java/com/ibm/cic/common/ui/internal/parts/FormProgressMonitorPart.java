/*
 * A progress monitor part that passes beginTask, worked and done on to an optional BillboardPart
 * after the normal progress handling, so the billboard image moves with the same units. adapt
 * gives the label, indicator and part a form toolkit's look.
 */
package com.ibm.cic.common.ui.internal.parts;

import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormProgressMonitorPart extends ProgressMonitorPart {
	private BillboardPart billboardPart;
	
	public FormProgressMonitorPart(Composite parent, Layout layout) {
		super(parent, layout);
	}

	public FormProgressMonitorPart(Composite parent, Layout layout,
			int progressIndicatorHeight) {
		super(parent, layout, progressIndicatorHeight);
	}

	public void adapt(FormToolkit toolkit) {
		toolkit.adapt(fLabel, false, false);
		toolkit.adapt(fProgressIndicator, false, false);
		toolkit.adapt(this);
	}
	
	public void setBillboardPart(BillboardPart billboardPart) {
		this.billboardPart = billboardPart;
	}
	
	public void beginTask(String task, int nunits) {
		super.beginTask(task, nunits);
		// Without a billboard part, only the normal progress display updates.
		if (billboardPart!=null) {
			billboardPart.beginTask(nunits);
		}
	}
	
	public void worked(int units) {
		super.worked(units);
		if (billboardPart!=null) {
			billboardPart.worked(units);
		}
	}
	
	public void done() {
		super.done();
		if (billboardPart!=null) {
			billboardPart.done();
		}
	}
}
