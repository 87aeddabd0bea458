package com.ibm.cic.common.ui.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A progress monitor where one may set Billboard images to appear in the progress monitor dialog
 */
public interface IBillboardProgressMonitor extends IProgressMonitor {

    /**
     * Set the images to display.
     * @param aImageDescriptors image descriptors.
     */
    public void setBillboardImageDescriptors(ImageDescriptor[] aImageDescriptors);
}
