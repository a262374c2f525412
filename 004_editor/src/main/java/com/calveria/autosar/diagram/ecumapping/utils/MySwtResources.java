package com.calveria.autosar.diagram.ecumapping.utils;

import com.calveria.autosar.diagram.emf.diagram.util.ABSwtResources;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

public class MySwtResources extends ABSwtResources {

	/**
	 * @param device
	 */
	public MySwtResources(Device device) {
		super(device);
	}

	/**
	 * Loads the image with the specified local name.
	 * @param imageName local name of the image to load.
	 * @return The loaded image.
	 */
	protected Image loadImage(String imageName) {
		Image image = loadPluginImage("com.calveria.autosar.diagram.ecumapping", imageName); //$NON-NLS-1$
		if (image != null)
			return image;
		return super.loadImage(imageName);
	}
}
