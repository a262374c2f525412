/*
 * Contract for diagram elements that connectors end at: their live connector list, anchor points,
 * per-connector attachment point, rectangle, border side, visibility, highlight and
 * connection-update flag.
 */
package com.calveria.autosar.diagram.composition30.elements;

import com.calveria.swt.diagrams.Element;

import java.util.List;

public interface ConnectorPointElement extends Element{
	public List<ConnectorElement> getConnectionsElements();
	public float[] getPoints();
	public float[] getConnectionPoint(ConnectorElement connector);
	public float[] getRectangle();
	public int getDirection();
	public boolean isVisible();
	public boolean isUpdateConnection();
	public void setUpdateConnection(boolean b);
	public void recheckAllConnections();
	public boolean isHighlight();
}
