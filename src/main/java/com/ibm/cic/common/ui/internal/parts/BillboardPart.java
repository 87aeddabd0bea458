/*
 * Shows one image from a sequence in a centered label, picking the image by how far a task has
 * progressed. setImages supplies the descriptors and empties the image cache; beginTask and worked
 * turn the units done so far into an index into that sequence. Images are created on first use and
 * cached per descriptor until dispose. createControl must run before worked is called with
 * descriptors set, because worked writes to the label.
 */
package com.ibm.cic.common.ui.internal.parts;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BillboardPart {

	private Label label;
	private int fTotalWork = 1;
	private int progress;
	private int lastIndex;
	private ImageDescriptor[] descriptors;
	private Hashtable images;

	public BillboardPart() {
	}
	
	public void dispose() {
		if (this.images != null) {
			Enumeration e = this.images.elements();
			while (e.hasMoreElements()) {
				Image i = (Image)e.nextElement();
				i.dispose();
			}
		}
		this.images = null;
	}

	public void setImages(ImageDescriptor[] desc) {
		// Frees images made for the old descriptors first; with null descriptors the cache stays
		// null, and worked then returns early.
		dispose();
		descriptors = desc;
		if (desc!=null) {
			if (images==null)
				images = new Hashtable();
			else
				images.clear();
		}
	}
	
	public Image getImage(ImageDescriptor id) {
		Image image = (Image)images.get(id);
		if (image==null) {
			image = id.createImage();
			images.put(id, image);
		}
		return image;
	}
	
	public void createControl(FormToolkit toolkit, Composite parent) {
		label = toolkit.createLabel(parent, null);
		label.setAlignment(SWT.CENTER);
	}
	
	public Control getControl() {
		return label;
	}
	
	public void beginTask(int totalWork) {
		fTotalWork = totalWork;
		progress = 0;
		lastIndex = -1;
		worked(0);
	}
	
	public void worked(int units) {
		if (descriptors==null)
			return;
		progress += units;
		// Scales units done onto the array, e.g. 4 descriptors and total 10: progress 5 gives
		// 5*4/10 = 2, and progress 10 gives 4, which is clamped to 3.
		int index = progress * descriptors.length / fTotalWork;
		index = Math.min(descriptors.length-1, index);
			// The label image is only replaced when the index changes.
			if (index==lastIndex)
				return;
		ImageDescriptor desc = descriptors[index];
		Image image = getImage(desc);
		label.setImage(image);
		lastIndex = index;
	}
	
	public void done() {
		// Clearing descriptors makes later worked calls do nothing; cached images stay until
		// dispose.
		label.setImage(null);
		descriptors = null;
	}
}
