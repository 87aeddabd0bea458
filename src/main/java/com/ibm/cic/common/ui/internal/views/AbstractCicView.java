/*
 * Base workbench view that gives subclasses a form toolkit, cached background images per
 * descriptor and a helper that recolours composites. createPartControl must run before getToolkit
 * or adapt are used, since the toolkit is created there. The view registers itself as the site's
 * selection provider, but its selection methods ignore listeners and report a null selection.
 * dispose frees the toolkit and every cached image before the part is disposed.
 */
package com.ibm.cic.common.ui.internal.views;

import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;

public abstract class AbstractCicView extends ViewPart implements ISelectionProvider {
	private FormToolkit toolkit;
	/**
	 * Maps each ImageDescriptor to a one-element Image array, so dispose can clear the image while
	 * the entry stays.
	 */
	private final Map imageCaches = new HashMap();

	public AbstractCicView() {
		super();
	}

	/**
	 * Images from getBackgroundImage are owned here and disposed at this point, so callers must
	 * not dispose them.
	 */
	public void dispose() {
		// Release the toolkit
		if (getToolkit() != null) {
			getToolkit().dispose();
		}
		for (Iterator caches = imageCaches.values().iterator(); caches.hasNext();) {
			Image[] cache = (Image[]) caches.next();
			if (cache[0] != null) {
				cache[0].dispose();
				cache[0] = null;
			}
		}
		super.dispose();
	}

	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		toolkit = new FormToolkit(CicCommonUiPlugin.getDefault().getFormColors());

		// Makes this view the site's selection provider, which always answers null.
		getViewSite().setSelectionProvider(this);
	}

	public Shell getShell() {
		IViewSite viewSite = getViewSite();
		return viewSite != null ? viewSite.getShell() : null;
	}

	protected FormToolkit getToolkit() {
		return toolkit;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
	}

	public ISelection getSelection() {
		return null;
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	}

	public void setSelection(ISelection selection) {
	}

	/**
	 * syncExec runs the dirty notification on the display thread and blocks until it ends, so
	 * background threads can call this.
	 */
	public void fireDirtyChanged() {

		Runnable r = new Runnable() {

			public void run() {
				firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
			}

		};
		DisplayKeeper.INSTANCE.getDisplay().syncExec(r);
	}

	/**
	 * Recursively sets the toolkit background on a composite and every nested composite, and makes
	 * clicking them take focus. Non-composite children are left untouched.
	 */
	protected void adapt(Composite c) {
		c.setBackground(getToolkit().getColors().getBackground());
		c.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Control control = (Control) e.widget;
				control.setFocus();
			}
		});

		for (Control control : c.getChildren()) {
			if (control instanceof Composite) {
				adapt((Composite) control);
			}
		}
	}

	/**
	 * Creates an image once per descriptor and returns the same instance afterwards; a null
	 * descriptor gives null.
	 */
	protected Image getBackgroundImage(ImageDescriptor descriptor) {
		if (descriptor == null) {
			return null;
		}
		Image[] cache = (Image[]) imageCaches.get(descriptor);
		if (cache == null) {
			cache = new Image[1];
			imageCaches.put(descriptor, cache);
		}
		if (cache[0] == null) {
			cache[0] = CommonImages.createBackgroundImage(descriptor);
		}
		return cache[0];
	}

}
