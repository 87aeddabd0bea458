/*
 * Opens a workbench view, first switching the active page to a given perspective when one was
 * found. The text, tooltip, image and id are all taken from the view descriptor, so run just calls
 * open. Open returns the shown view, or null when the window has no active page or the view fails
 * to start.
 */
package com.ibm.cic.common.ui.internal.actions;

import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;

public class ShowViewAction extends Action {
    private IWorkbenchWindow window;

    private IViewDescriptor viewDesc;

    private IPerspectiveDescriptor perspDesc;

    /**
     * The view id must resolve to a registered view, since the other constructor reads the
     * descriptor's label at once. An unknown perspective id yields null, which only means no
     * perspective switch.
     */
    public ShowViewAction(IWorkbenchWindow window, String perspId, String viewId) {
        this(window,
            PlatformUI.getWorkbench().getViewRegistry().find(viewId),
            PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(perspId));
    }

    public ShowViewAction(IWorkbenchWindow window, IViewDescriptor viewDesc, IPerspectiveDescriptor perspDesc) {
        String label = viewDesc.getLabel();
        setText(label);
        setImageDescriptor(viewDesc.getImageDescriptor());
        setToolTipText(label);
        setId(viewDesc.getId());

        this.window = window;
        this.viewDesc = viewDesc;
        this.perspDesc = perspDesc;
    }

    @Override
	public void run() {
        open();
    }

    public IViewPart open() {
        IViewPart view = null;
        IWorkbenchPage page = window.getActivePage();
        if (page != null) {
        	// The perspective is set before showView, so the view opens in that perspective's
        	// layout.
        	if (perspDesc != null)
        		page.setPerspective(perspDesc);
            try {
                view = page.showView(viewDesc.getId());
            }
            catch (PartInitException e) {
            	// A failed view start is logged and open returns null, so callers must check for
            	// null.
            	CicCommonUiPlugin.logException(e);
            }
        }
        return view;
    }

    protected void setWindow(IWorkbenchWindow workbenchWindow) {
        this.window = workbenchWindow;
    }

    protected IWorkbenchWindow getWindow() {
        return window;
    }

    protected IViewDescriptor getViewDes() {
        return viewDesc;
    }

    protected IPerspectiveDescriptor getPerspectiveDes() {
        return perspDesc;
    }
}
