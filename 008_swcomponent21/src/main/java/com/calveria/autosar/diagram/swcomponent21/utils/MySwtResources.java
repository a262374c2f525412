/*
 * Image and font resources for this plugin: loadImage looks the name up in this plugin's bundle
 * first and falls back to the base class loading only when that returns null; the font description
 * is Tahoma 12 bold.
 */
package com.calveria.autosar.diagram.swcomponent21.utils;

import com.calveria.autosar.diagram.emf.diagram.util.ABSwtResources;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;

public class MySwtResources extends ABSwtResources {
	public static final FontData UNRESOLVED_MARK_FONT = new FontData("Tahoma",
			12, 1);

	public MySwtResources(Device device) {
		super(device);
	}

	@Override
	protected Image loadImage(String imageName) {
		Image image = loadPluginImage(
				"com.calveria.autosar.diagram.swcomponent21", imageName);
		if (image != null) {
			return image;
		}
		return super.loadImage(imageName);
	}
}
