/*
 * Builds an ECU-specific topology diagram from the System model carried by the editor input, and
 * supplies a fixed contributor id.
 */
package com.calveria.autosar.diagram.topology30.editors;

import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;

public class TopologyEditorForEcu30 extends TopologyEditor30 {

	@Override
	protected TopologyDiagram30 createDiagram() {
		ABDiagramEditorInput<autosar3x.system.System> editorInput = (ABDiagramEditorInput<autosar3x.system.System>)getEditorInput();
		diagram = new TopologyDiagramForEcu30((autosar3x.system.System)editorInput.getModel());
		// The new diagram is stored in the inherited field and initialized before it is returned.
		diagram.init();
		return diagram;
	}

	@Override
	public String getContributorId() {
		return "com.calveria.ab.aat.project.ui.mapping.logical"; //$NON-NLS-1$
	}
}
