package com.calveria.autosar.diagram.runnable21.utils;

import com.calveria.swt.diagrams.Element;

import java.util.List;

public interface ConnectorPointElement extends Element {

    /**
     * @return the elements connecting to this connection point
     */
    List<?> getConnectionElements();

    /**
     * @return the point.
     * The context is 2-dimension coordinate
     */
    float[] getPoints();

    /**
     * @return the point.
     * The most left point of this one
     */
    float[] getConnectionPoint();

    /**
     * Get the rectangle of this ConnectorPointElement
     * @return the rectangle of this connector point
     */
    float[] getRectangle();

    /**
     * Get the direction which the connections can be connected to this connector point
     * @return the direction of this connector point
     */
    int getDirection();
}
