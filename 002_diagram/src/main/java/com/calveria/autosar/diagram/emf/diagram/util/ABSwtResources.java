package com.calveria.autosar.diagram.emf.diagram.util;

import com.calveria.swt.SwtResources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

/**
 * Extended SwtResources which loads images from the plugin bundle, optionally
 * colorized or with white made transparent.
 * 
 * @see com.calveria.swt.SwtResources
 */
public class ABSwtResources extends SwtResources {

	boolean		transperancy	= false;
	RGB			colorizedColor	= null;

	/**
	 * Constructor of ABSwtResources object.
	 * 
	 * @param device  The device that maintains the resources.
	 */
	public ABSwtResources(Device device) {
		super(device);
	}

	public void setTransperancy(boolean transperancy) {
		this.transperancy = transperancy;
	}

	public void setColorizedColor(RGB color) {
		this.colorizedColor = color;
	}

	/**
	 * Load plugin image.
	 * 
	 * @param bundleSymbolicName
	 *            represent symbolic name of the bundle that should contain the "relative image name" file.
	 * @param imageName
	 *            relative image name
	 * @return image
	 */
	protected Image loadPluginImage(String bundleSymbolicName, String imageName) {
		URL imageUrl = Platform.getBundle(bundleSymbolicName).getEntry(imageName);
		if (imageUrl == null)
			return null;
		InputStream in = null;
		Image image = null;
		try {
			in = imageUrl.openStream();
			ImageData imageData = new ImageData(in);
			// If <code>colorizedColor</code> was set and the image uses an
			// indexed palette then colorize the image.
			if (colorizedColor != null && (!imageData.palette.isDirect)) {
				int i, transparentIndex = imageData.transparentPixel;
				RGB[] rgbs = imageData.palette.getRGBs();
				for (i = 0; i < rgbs.length; i++) {
					if (i == transparentIndex)
						continue;
					if (rgbs[i].red != 0xFF && rgbs[i].green != 0xFF && rgbs[i].blue != 0xFF)
						rgbs[i] = colorizedColor;
				}
			}
			if (transperancy) {
				int pixel = imageData.palette.getPixel(new RGB(255, 255, 255));
				imageData.transparentPixel = pixel;
			}
			image = new Image(device, imageData);
		} catch (IOException e) {
			// ignore
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
		}

		return image;
	}

	/**
	 * Load image from this plugin, falling back to the default lookup.
	 * 
	 * @param imageName
	 *            relative image name
	 * @return image object
	 */
	@Override
	protected Image loadImage(String imageName) {
		Image image = loadPluginImage("com.calveria.autosar.diagram.emf", imageName);
		return image != null ? image : super.loadImage(imageName);
	}
}
