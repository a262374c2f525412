/*
 * Adds no behavior to DiagramAdapter; the constructor only hands the diagram to the superclass.
 */
package com.calveria.autosar.diagram.swcomponent21.utils;

import com.calveria.autosar.diagram.swcomponent21.editors.ComponentTypeDiagram21;

public class DiagramAdapterForOneSWC extends DiagramAdapter {

	public DiagramAdapterForOneSWC(ComponentTypeDiagram21 diagram) {
		super(diagram);
	}

}
