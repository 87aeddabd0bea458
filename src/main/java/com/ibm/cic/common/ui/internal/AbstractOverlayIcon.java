package com.ibm.cic.common.ui.internal;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Draws a base image with overlay images in its corners. The overlays array holds one row a
 * corner, in the order of the corner constants; a row, or the whole array, may be null.
 */
public abstract class AbstractOverlayIcon extends CompositeImageDescriptor {

	public static final int TOP_LEFT = 0;
	public static final int TOP_RIGHT = 1;
	public static final int BOTTOM_LEFT = 2;
	public static final int BOTTOM_RIGHT = 3;

	private final ImageDescriptor[][] overlays;

	private Point size;

	protected AbstractOverlayIcon(ImageDescriptor[][] overlays) {
		this(overlays, null);
	}

	protected AbstractOverlayIcon(ImageDescriptor[][] overlays, Point size) {
		this.overlays = overlays;
		this.size = size;
	}

	protected abstract ImageData getBaseImageData();

	protected Point getSize() {
		if (size == null) {
			ImageData base = getBaseImageData();
			size = new Point(base.width, base.height);
		}
		return size;
	}

	protected void drawCompositeImage(int width, int height) {
		drawImage(getBaseImageData(), 0, 0);
		for (int corner = 0; overlays != null && corner < overlays.length; corner++) {
			if (overlays[corner] == null)
				continue;
			boolean right = corner == TOP_RIGHT || corner == BOTTOM_RIGHT;
			boolean bottom = corner == BOTTOM_LEFT || corner == BOTTOM_RIGHT;
			int x = right ? width : 0;
			for (ImageDescriptor overlay : overlays[corner]) {
				if (overlay == null)
					continue;
				ImageData data = overlay.getImageData(100);
				if (right)
					x -= data.width;
				drawImage(data, x, bottom ? height - data.height : 0);
				if (!right)
					x += data.width;
			}
		}
	}
}
