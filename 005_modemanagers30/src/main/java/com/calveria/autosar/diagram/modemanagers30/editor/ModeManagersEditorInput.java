/*
 * Editor input that keeps a project and a target object next to the context object, name and
 * tooltip passed to the base input. Equality depends only on the project, so two inputs for the
 * same project are equal whatever their target, context or name.
 */
package com.calveria.autosar.diagram.modemanagers30.editor;

import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;

public class ModeManagersEditorInput extends ABDiagramEditorInput<EObject> {
	protected IProject project;
	protected EObject target;
	
	/**
	 * OpenModeManagersEditor passes a null eTarget here.
	 */
	public ModeManagersEditorInput(IProject proj, EObject eTarget, EObject eContext, String name, String toolTip) {
		super(eContext, name, toolTip);
		this.project = proj;
		this.target = eTarget;
	}

	public IProject getProject() { return this.project; }
	public EObject getTarget() { return this.target; }
	

	@Override
	public boolean equals (Object obj) { 
		if (obj instanceof ModeManagersEditorInput) {
			ModeManagersEditorInput inp = (ModeManagersEditorInput) obj;
			// Uses reference comparison, so only the same IProject instance counts as equal.
			if (inp.project == this.project)return true;
			return false;
		}
		return false;
	}
}
