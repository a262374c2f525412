/*
 * Supplies SWT resources for these diagrams, loading images from this plug-in before the inherited
 * loader, and defines a bold 12-point Tahoma font for unresolved marks.
 */
package com.calveria.autosar.diagram.modemanagers30.utils;

import com.calveria.autosar.diagram.emf.diagram.util.ABSwtResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;

/*
 * SWT resources loading images from this plug-in first.
 */
@SuppressWarnings("restriction")
public class MySwtResources extends ABSwtResources {

   public static final FontData UNRESOLVED_MARK_FONT = new FontData("Tahoma", 12, SWT.BOLD);

   public MySwtResources(Device device) {
      super(device);
   }

   @Override
   protected Image loadImage(String imageName) {
      Image image = loadPluginImage("com.calveria.autosar.diagram.modemanagers30", imageName);
      
      // A null result means the plug-in gave no image, so the inherited lookup is tried.
      return image != null ? image : super.loadImage(imageName);
   }

}
