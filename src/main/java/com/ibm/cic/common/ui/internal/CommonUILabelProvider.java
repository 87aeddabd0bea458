/*
 * Supplies the common plug-in's hooks for the abstract label provider: exceptions go to the
 * plug-in log, and flag bits pick the overlay images, where null means no overlay.
 */
package com.ibm.cic.common.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;

public class CommonUILabelProvider extends AbstractCICLabelProvider {
	public final static int F_RECOMMENDED = 1 << 7;

	public final static int F_CUSTOM = 1 << 11;
	
	public final static int F_LICENSE = 1 << 12;

	@Override
	protected void logException(Throwable e) {
		CicCommonUiPlugin.logException(e);
	}

	@Override
	protected ImageDescriptor[] getUpperRightOverlays(int flags) {
		if ((flags & F_RECOMMENDED) != 0) {
			return new ImageDescriptor[] { CommonImages.DESC_RECOMMENDED_OVR };
		}
		return null;
	}

	@Override
	protected ImageDescriptor[] getLowerRightOverlays(int flags) {
		// Custom is checked first, so when both F_CUSTOM and F_LICENSE are set only the custom
		// overlay is returned.
		if ((flags & F_CUSTOM) != 0) {
			return new ImageDescriptor[] { CommonImages.DESC_CUSTOM_OVR };
		}
		if ((flags & F_LICENSE) != 0) {
			return new ImageDescriptor[] { CommonImages.DESC_LICENSE_OVR };
		}
		return null;
	}
}
