package com.ibm.cic.common.ui.internal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * A cache of images shared by its consumers: each consumer connects before it asks for images and
 * disconnects when done; the images are disposed when the last one has disconnected. Subclasses
 * choose overlays from the flags passed to get(ImageDescriptor, int).
 */
public abstract class AbstractCICLabelProvider {

	private final Map<Object, Image> images = new HashMap<Object, Image>();

	private int consumers;

	public synchronized void connect(Object consumer) {
		consumers++;
	}

	public synchronized void disconnect(Object consumer) {
		if (consumers > 0 && --consumers == 0)
			dispose();
	}

	/**
	 * @return the cached image of the descriptor; the caller must not dispose it
	 */
	public Image get(ImageDescriptor descriptor) {
		return get(descriptor, 0);
	}

	/**
	 * @return the cached image of the descriptor with the overlays the flags choose, or null when
	 *         it cannot be created
	 */
	public synchronized Image get(ImageDescriptor descriptor, int flags) {
		Object key = Arrays.asList(descriptor, Integer.valueOf(flags));
		Image image = images.get(key);
		if (image == null) {
			ImageDescriptor[] upperRight = getUpperRightOverlays(flags);
			ImageDescriptor[] lowerRight = getLowerRightOverlays(flags);
			ImageDescriptor composed = upperRight == null && lowerRight == null ? descriptor
					: new OverlayIcon(descriptor, new ImageDescriptor[][] { null, upperRight, null, lowerRight });
			image = composed.createImage(false);
			if (image == null) {
				logException(new IllegalArgumentException("Cannot create the image of " + descriptor)); //$NON-NLS-1$
				return null;
			}
			images.put(key, image);
		}
		return image;
	}

	public synchronized void dispose() {
		for (Image image : images.values())
			image.dispose();
		images.clear();
	}

	protected abstract void logException(Throwable e);

	protected ImageDescriptor[] getUpperRightOverlays(int flags) {
		return null;
	}

	protected ImageDescriptor[] getLowerRightOverlays(int flags) {
		return null;
	}
}
