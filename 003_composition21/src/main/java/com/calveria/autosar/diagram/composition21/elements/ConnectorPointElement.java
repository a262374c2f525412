/*
 * Contract for diagram elements that connectors attach to: geometry as float arrays, a
 * per-connector attachment point, direction, visibility, highlighting, and a flag controlling
 * connection updates.
 */
package com.calveria.autosar.diagram.composition21.elements;

import com.calveria.swt.diagrams.Element;

import java.util.List;

public interface ConnectorPointElement extends Element {

	List<ConnectorElement> getConnectionsElements();

	float[] getPoints();

	float[] getConnectionPoint(ConnectorElement connectorElement);

	float[] getRectangle();

	/**
	 * 
	 * @return the direction
	 */

	int getDirection();

	boolean isVisible();

	boolean isUpdateConnection();

	void setUpdateConnection(boolean updateConnection);

	void recheckAllConnections();

	boolean isHighlight();

}
