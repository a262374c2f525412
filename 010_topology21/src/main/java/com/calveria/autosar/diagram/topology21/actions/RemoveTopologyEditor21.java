/*
 * Action script that removes the topology diagram from a selected SystemTopologyType or System. It
 * first closes any open editor found for an input built from the element, without saving. It then
 * deletes the "topology.diagram" extension entry inside a CodeBlock run with execRW under the
 * label "Remove Topology Diagram". isActivable accepts the same two selection types as the open
 * action.
 */
package com.calveria.autosar.diagram.topology21.actions;

import autosar21.system.topology.SystemTopologyType;

import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;

import org.artop.ecl.emf.util.CodeBlock;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class RemoveTopologyEditor21 implements IActionScript {

	public boolean run(ActionScriptContext sc) {
		Object selection = sc.getSelection();
		try {
			if (selection instanceof SystemTopologyType) {
				final SystemTopologyType stlt = (SystemTopologyType) selection;
				// This input serves only for the findEditor lookup, so whether an open editor is
				// found depends on how findEditor matches inputs; its title omits the project path
				// that the open action adds.
				ABDiagramEditorInput<SystemTopologyType> input = new ABDiagramEditorInput<SystemTopologyType>(
						stlt, stlt.getShortName(), "Topology Diagram"
								+ " on " + stlt.getShortName());
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				IEditorPart editor = page.findEditor(input);
				if (editor != null) {
					// The editor is closed without saving before the extension entry is removed,
					// so unsaved diagram edits are discarded.
					page.closeEditor(editor, false);
				}
				new CodeBlock.ReturnVoid(stlt) {
					public void block() {
						stlt.getExtensions().remove("topology.diagram");
					}
				}.execRW("Remove Topology Diagram");
				return true;
			}else{
				// Any selection that is not a SystemTopologyType is cast to System here; a
				// selection of another type throws ClassCastException, which the catch below
				// prints.
				final autosar21.system.System system = (autosar21.system.System) selection;
				ABDiagramEditorInput<autosar21.system.System> input = new ABDiagramEditorInput<autosar21.system.System>(
						system, system.getShortName(), "Topology Diagram"
								+ " on " + system.getShortName());
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				IEditorPart editor = page.findEditor(input);
				if (editor != null) {
					page.closeEditor(editor, false);
				}
				new CodeBlock.ReturnVoid(system) {
					public void block() {
						system.getExtensions().remove("topology.diagram");
					}
				}.execRW("Remove Topology Diagram");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are printed, and the method still returns true.
			return true;
		}
	}

	public void initialize(ActionScriptContext sc) {
		sc.setCategory("Diagrams");
		sc.setLabel("Remove Topology Diagram");
	}

	public void release(ActionScriptContext sc) {
	}

	public boolean isActivable(ActionScriptContext sc) {
		if (sc.getSelection() instanceof SystemTopologyType) {
			return true;
		}else if( sc.getSelection() instanceof autosar21.system.System){
			return true;
		}else{
			return false;
		}
	}

}
