/*
 * A tree viewer that keeps only license nodes selected. When the selection moves to any other
 * element, such as a grouping node, it puts back the last license selected, or clears the
 * selection if there was none. Only license selections reach the normal JFace handling, so
 * listeners are notified only for licenses.
 */
package com.ibm.cic.common.ui.internal.licensePanel;

import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData.ILicenseNode;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class LicenseTreeViewer extends TreeViewer {

	/**
	 * The last license node selected, either here or through setLastSelection.
	 */
	private ILicenseNode lastValidSelection;

	public LicenseTreeViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void handleSelect(SelectionEvent event) {
		ISelection selection = getSelection();
		if (selection instanceof StructuredSelection){
			StructuredSelection structuredSel = (StructuredSelection)selection;
			Object element = structuredSel.getFirstElement();
			if (element instanceof ILicenseNode){ 
				lastValidSelection = (ILicenseNode)element;
				// Only this branch passes the event on, so only license selections reach selection
				// listeners.
				super.handleSelect(event);
			} else {
				if (lastValidSelection == null){
					// An empty list clears the selection, since no license has been selected yet.
					setSelection(new ArrayList()); 
				} else {
					setSelection(new StructuredSelection(lastValidSelection)); 
				}
			}
		}
	}
	
	public void setLastSelection(ILicenseNode lastSelection){
		this.lastValidSelection = lastSelection;
	}
}
