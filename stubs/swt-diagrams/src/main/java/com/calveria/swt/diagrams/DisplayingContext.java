/* Stand-in for the maker's SWT diagram library (com.calveria.swt): what a Displayable needs to draw itself. */
package com.calveria.swt.diagrams;

import java.util.List;

import org.eclipse.swt.widgets.Control;

import com.calveria.swt.SwtResources;
import com.calveria.swt.graphics.GC;

public interface DisplayingContext {
	SwtResources getResources();

	/** Diagram to screen transformation (see Transformation). */
	float[] getTransformationMatrix();

	float[] getVisibleAreaBounds();

	Diagram getDiagram();

	Control getControl();

	/** 0 screen, 1 printer or image. */
	int getDestinationKind();

	float getZoom();

	/** A GC for measuring texts outside of painting. */
	GC getServiceGc();

	Element getPrimarySelection();

	List<Element> getSelectedElements();

	Object getData(Object key);
}
