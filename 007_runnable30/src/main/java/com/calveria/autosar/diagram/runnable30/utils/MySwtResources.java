/*
 * Resource loader that looks for images in this plugin first and falls back to the parent loader's
 * lookup when none is found.
 */
package com.calveria.autosar.diagram.runnable30.utils;

import com.calveria.autosar.diagram.emf.diagram.util.ABSwtResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;

public class MySwtResources extends ABSwtResources {
	public MySwtResources(Device device){
		super(device);
	}
	
	public static final FontData UNRESOLVED_MARK_FONT = new FontData("Tahoma", 12,  SWT.BOLD); //$NON-NLS-1$
	
	@Override
	protected Image loadImage(String imageName) {
		Image image = loadPluginImage("com.calveria.autosar.diagram.runnable30", imageName); //$NON-NLS-1$
		// A null result from the plugin lookup hands the name to the superclass, so images it
		// provides still resolve.
		return (image != null) ? image : super.loadImage(imageName);
	}
}
