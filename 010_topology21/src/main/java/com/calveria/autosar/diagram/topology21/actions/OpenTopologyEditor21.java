/*
 * Action script that opens a diagram editor for the selected model element. A SystemTopologyType
 * opens the editor with id topology21, and an autosar21 System opens the one with id
 * topologyforecu21. isActivable limits the action to those two selection types. For either type,
 * run builds an ABDiagramEditorInput titled with the workspace-relative resource path and the
 * element's short name, attaches an undo context and opens the editor.
 */
package com.calveria.autosar.diagram.topology21.actions;

import autosar21.system.topology.SystemTopologyType;

import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenTopologyEditor21 implements IActionScript {

	public boolean run(ActionScriptContext sc) {
		Object selection = sc.getSelection();
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		try {
			if (selection instanceof SystemTopologyType) {
				SystemTopologyType stlt = (SystemTopologyType) selection;
				// The resource URI must start with platform:/resource/; cutting that prefix and
				// turning %20 back into spaces gives the project path, e.g.
				// platform:/resource/My%20Proj/sys.arxml becomes My Proj/sys.arxml.
				String project_filename = stlt.eResource().getURI().toString()
						.substring("platform:/resource/".length())
						.replaceAll("\\%20", " ");
				ABDiagramEditorInput<SystemTopologyType> input = new ABDiagramEditorInput<SystemTopologyType>(
						stlt, stlt.getShortName(), project_filename + ": "
								+ "Topology Diagram" + " on "
								+ stlt.getShortName());
				// The undo context comes from adapting the part that is active when the action
				// runs; the cast leaves it null if that part returns no adapter.
				input.undoContext = (IUndoContext) page.getActivePart()
						.getAdapter(IUndoContext.class);
				page.openEditor(input,
						"com.calveria.autosar.diagram.topology21");
			}else if(selection instanceof autosar21.system.System){
				autosar21.system.System system = (autosar21.system.System) selection;
				String project_filename = system.eResource().getURI().toString()
						.substring("platform:/resource/".length())
						.replaceAll("\\%20", " ");
				ABDiagramEditorInput<autosar21.system.System> input = new ABDiagramEditorInput<autosar21.system.System>(
						system, system.getShortName(), project_filename + ": "
								+ "Topology Diagram" + " on "
								+ system.getShortName());
				input.undoContext = (IUndoContext) page.getActivePart()
						.getAdapter(IUndoContext.class);
				page.openEditor(input,
						"com.calveria.autosar.diagram.topologyforecu21");
			}
			// A selection of any other type opens nothing and still reports true.
			return true;
		} catch (PartInitException e) {
			// A failed editor open is printed and reported as false.
			e.printStackTrace();
			return false;
		}
	}

	public void initialize(ActionScriptContext sc) {
		sc.setCategory("Diagrams");
		sc.setLabel("Open Topology Diagram");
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
