/*
 * Subclasses DiagramAdapter, passing a ComponentTypeDiagram30 unchanged to its constructor and
 * adding no other members.
 */
package com.calveria.autosar.diagram.swcomponent30.utils;

import com.calveria.autosar.diagram.swcomponent30.editors.ComponentTypeDiagram30;

public class DiagramAdapterForOneSWC extends DiagramAdapter {

	public DiagramAdapterForOneSWC(ComponentTypeDiagram30 diagram) {
		super(diagram);
	}

}
