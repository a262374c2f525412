package com.calveria.autosar.diagram.commons;

import com.calveria.swt.diagrams.Element;

public interface BoxElement extends Element {

	/** getter for rectangle (the graphic rectangle that defines a BoxElement)
	 */
	public float[] getRectangle();

	/**
	 * Says if the element is currently visible on the page.
	 * this is mainly useful for scolling
	 */
	public boolean isVisible();
}
