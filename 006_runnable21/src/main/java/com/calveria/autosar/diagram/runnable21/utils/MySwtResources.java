package com.calveria.autosar.diagram.runnable21.utils;

import com.calveria.autosar.diagram.emf.diagram.util.ABSwtResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;

public class MySwtResources extends ABSwtResources {

    /**
     * The font used to display the unresolved mark
     */
    public static final FontData UNRESOLVED_MARK_FONT = new FontData( "Tahoma", 7, SWT.BOLD );

    public MySwtResources( Device device ) {
        super( device );
    }

    /**
     * Load image from plugin com.calveria.autosar.diagram.runnable21, falling back to the inherited loader
     */
    @Override
    protected Image loadImage( String imageName ) {
        Image image = loadPluginImage( "com.calveria.autosar.diagram.runnable21", imageName );
        return image != null ? image : super.loadImage( imageName );
    }
}
