package com.calveria.autosar.diagram.topology21.editors;

import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.swt.diagrams.Diagram;

/**
 * This class is associated with the Ecu topology.
 */
public class TopologyEditorForEcu21 extends TopologyEditor21{

	public TopologyEditorForEcu21() {
		super();
	}

	/**
	 * Override the creation of the diagram
	 * @see com.calveria.autosar.diagram.topology21.editors.TopologyEditor21#createDiagram()
	 */
	@Override
	protected Diagram createDiagram() {
		// get the editor input from the super class.
		ABDiagramEditorInput<autosar21.system.System> editInput = (ABDiagramEditorInput<autosar21.system.System>) getEditorInput();
		// create the SWT-diagram model
		diagram = new TopologyDiagramForEcu21(editInput.getModel());
		diagram.init();
		return diagram;
	}

}
