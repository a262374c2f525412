/*
 * Adds nothing to DiagramAdapter, so it shares the same rename handling and must likewise be
 * disposed.
 */
package com.calveria.autosar.diagram.topology21.utils;

import com.calveria.autosar.diagram.topology21.editors.TopologyDiagram21;

public class DiagramAdapterForMiniDiagram extends DiagramAdapter {

	public DiagramAdapterForMiniDiagram(TopologyDiagram21 d) {
		super(d);
	}

}
