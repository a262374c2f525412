/*
 * Editor input carrying a system model and the ECU instance whose mapping is edited. Two inputs
 * are equal only when both hold the identical system and the identical ECU instance, which lets
 * the workbench match an open editor to the same pair.
 */
package com.calveria.autosar.diagram.ecumapping.editor;

import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;

import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;

public class EcuMappingEditorInput extends ABDiagramEditorInput<autosar3x.system.System> {

	protected EcuInstance ecuInstance;

	public EcuMappingEditorInput(autosar3x.system.System model, EcuInstance ecuInstance, String name, String toolTip) {
		super(model, name, toolTip);
		this.ecuInstance = ecuInstance;
	}

	/**
	 * Casts the stored model back to the system type passed to the constructor.
	 */
	public autosar3x.system.System getSystem() {
		return (autosar3x.system.System) model;
	}

	public EcuInstance getEcuInstance() {
		return ecuInstance;
	}

	@Override
	public boolean equals(Object o) {

		if (o instanceof EcuMappingEditorInput) {
			EcuMappingEditorInput ecuMappingEditorInput = (EcuMappingEditorInput) o;
			// Compared by reference, not by content.
			if ((ecuMappingEditorInput.model == this.model) && (ecuMappingEditorInput.ecuInstance == this.ecuInstance)) {
				return true;
			}
		}
		return false;
	}

}
