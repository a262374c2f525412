/*
 * Adds no behaviour of its own: it subclasses DiagramAdapter and passes the diagram to the base
 * constructor.
 */
package com.calveria.autosar.diagram.topology30.utils;

import com.calveria.autosar.diagram.topology30.editors.TopologyDiagram30;

public class DiagramAdapterForMiniDiagram extends DiagramAdapter
{
    public DiagramAdapterForMiniDiagram(TopologyDiagram30 d)
    {
        super(d);
    }
}
