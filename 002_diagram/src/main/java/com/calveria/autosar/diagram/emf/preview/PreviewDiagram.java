/*
 * A diagram with no model and an empty build step that shows only the elements handed to it
 * through the two add methods. It takes its SWT resource class from the diagram passed to the
 * constructor.
 */
package com.calveria.autosar.diagram.emf.preview;

import com.calveria.swt.SwtResources;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.Element;

import java.util.List;

public class PreviewDiagram extends Diagram {
	private Diagram mainDiagram=null;
	public PreviewDiagram(Diagram mainDiagram) {
		this.mainDiagram=mainDiagram;
	}

	@Override
	public Object getModel() {
		return null;
	}

	public Diagram getMainDiagram() {
		return mainDiagram;
	}

	@Override
	public void build() {
	}

	public void addElementToDisplay(Element element) {
		// Elements go straight into the inherited element list, with no copy and no duplicate
		// check.
		getElements().add(element);
	}
	
	public void addElementsToDisplay(List<Element> elements) {
		getElements().addAll(elements);
	}

	@Override
	public Class<? extends SwtResources> getSwtResourcesClass() {
		return mainDiagram.getSwtResourcesClass();
	}

	
}
