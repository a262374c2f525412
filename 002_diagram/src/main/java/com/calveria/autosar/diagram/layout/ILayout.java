package com.calveria.autosar.diagram.layout;

import org.eclipse.swt.graphics.Image;

/**
 * The common layout interface. Manager use this interface to assure communication with clients.
 */
public interface ILayout {
	
	public String getName();
	
	public Image getImage();
	
	public void refresh();

	public IElementCollection getElementCollection();
			
}
