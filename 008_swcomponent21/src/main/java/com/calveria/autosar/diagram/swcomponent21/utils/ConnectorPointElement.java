/*
 * Defines a diagram element that exposes its connector geometry as float arrays, plus a direction
 * code and the connection elements attached to it.
 */
package com.calveria.autosar.diagram.swcomponent21.utils;

import com.calveria.swt.diagrams.Element;

import java.util.List;

public interface ConnectorPointElement extends Element{

	public List<?> getConnectionElements();

	public float[] getPoints();

	public float[] getConnectionPoint();

	public float[] getRectangle();

	public int getDirection();
}
