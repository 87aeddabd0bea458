/*
 * Loads an image from a plug-in bundle as an image descriptor, falling back to a blank image when
 * lookup or loading fails.
 */
package com.ibm.cic.common.ui.utils;

import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.osgi.framework.Bundle;

public class ImageUtils {
	
	public static ImageDescriptor create(Bundle pluginBundle, String path, String filename) {
		try {
			URL fileURL = makeImageURL(pluginBundle, path, filename);
			if (fileURL != null) {
				String file = fileURL.getFile();
				if(!file.isEmpty()) {
					ImageData data = new ImageData(file);
					return ImageDescriptor.createFromImageData(data);
				}
			}
		} catch (Exception e) {
			Logger.getLogger().error(e);
		}
		// Fall back to a blank 1x1 image
		return ImageDescriptor.createFromImageData(new ImageData(1,1,1, new PaletteData(0,0,0)));
	}

	private static URL makeImageURL(Bundle pluginBundle, String path, String filename) {
		// The $nl$ prefix lets FileLocator pick a locale-specific copy; path is joined directly,
		// so "icons/" and "a.gif" give "$nl$/icons/a.gif".
		String fullPath = "$nl$/" + path + filename; //$NON-NLS-1$
		URL imageURL = FileLocator.find(pluginBundle, new Path(fullPath), null);
		URL fileURL = null;
		try {
			// Converts to a local file URL so ImageData can read the image by file name; an
			// IOException is logged and null returned.
			fileURL = FileLocator.toFileURL(imageURL);
		} catch (IOException e) {
			Logger.getLogger().error(e);
		}
		return fileURL;
	}

}
