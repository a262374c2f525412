/*
 * Image loading that first looks in the "com.calveria.autosar.diagram.topology30" plugin and falls
 * back to the superclass loader when that returns null.
 */
package com.calveria.autosar.diagram.topology21.utils;

import com.calveria.autosar.diagram.emf.diagram.util.ABSwtResources;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

public class MySwtResources extends ABSwtResources {
	public MySwtResources(Device device)
	{
		super(device);
	}
	
	@Override
	protected Image loadImage(String imageName)
	{
		Image image = loadPluginImage("com.calveria.autosar.diagram.topology30", imageName); 
		return(image != null ? image : super.loadImage(imageName));
	}
}
