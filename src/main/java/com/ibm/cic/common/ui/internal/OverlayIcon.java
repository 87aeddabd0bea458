/*
 * Overlay image descriptor whose base image comes from a supplied descriptor. The overlays and
 * optional size go to AbstractOverlayIcon. A null base is replaced with the missing-image
 * descriptor, so getBaseImageData always has a descriptor to read.
 */
package com.ibm.cic.common.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class OverlayIcon extends AbstractOverlayIcon {

    private ImageDescriptor fBase;
    
    public OverlayIcon (ImageDescriptor base, ImageDescriptor[][] overlaysArray) {
        super(overlaysArray);
        fBase = base;
        if (fBase == null)
            fBase = ImageDescriptor.getMissingImageDescriptor();
    }
    
    public OverlayIcon (ImageDescriptor base, ImageDescriptor[][] overlaysArray, Point sizeValue) {
        super(overlaysArray, sizeValue);
        fBase = base;
        if (fBase == null)
            fBase = ImageDescriptor.getMissingImageDescriptor();
    }    
    
	@Override
	protected ImageData getBaseImageData() {
		return fBase.getImageData();
	}
	
}
