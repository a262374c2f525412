package com.calveria.autosar.diagram.runnable30.utils;

import com.calveria.swt.diagrams.Element;

import java.util.List;

/**
 * InterRunnableVariableElement can implements this interface to supply getConnectionPoint
 */
public interface ConnectorPointElement extends Element {
	
	public List<?> getConnectionElements();

	public float[] getPoints();
	
	/**
	 * This method is called to get the center-left and center-right point of IRV
	 * @return The points format is [x0, y0, x1, y1]
	 */
	public float[] getConnectionPoint();
	
	public float[] getRectangle();

	/**
	 * The flag indicates the IRV is located in which area of runnable box
	 */
	public int getDirection();
}
