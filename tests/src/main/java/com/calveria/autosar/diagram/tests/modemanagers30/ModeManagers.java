package com.calveria.autosar.diagram.tests.modemanagers30;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Tree;

import com.calveria.autosar.diagram.modemanagers30.editor.ModeManagersEditor;
import com.calveria.autosar.diagram.modemanagers30.editor.ModeManagersEditorInput;
import com.calveria.autosar.diagram.modemanagers30.statemachine.StateMachineDiagram30;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.ABStateElement;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.swt.diagrams.DiagramController;

/** The Mode Managers editor opened as a user opens it on the test model, and the dialogs and menus of its jobs. */
class ModeManagers {

	IProject project;
	ModeManagersEditor editor;
	DiagramController controller;

	/** Opens the editor with the "Mode Managers Editor" script on a new project holding Modes3x.arxml. */
	ModeManagers() throws Exception {
		project = Models.project("modemanagers30/Modes3x.arxml");
		Models.explorer(Models.SOFTWARE_EXPLORER);
		assertTrue(ScriptRunner.getInstance().run("Mode Managers Editor", new StructuredSelection(project)), "script not offered");
		editor = (ModeManagersEditor) Editors.active();
		controller = Editors.controller(editor);
	}

	/** The AUTOSAR root of the edited model. */
	EObject root() {
		return (EObject) ((ModeManagersEditorInput) editor.getEditorInput()).getModel();
	}

	StateMachineDiagram30 diagram() {
		return editor.getDiagram();
	}

	<T> List<T> elements(Class<T> type) {
		return diagram().getElements().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	/** The names of the modes shown as states. */
	List<String> states() {
		return elements(ABStateElement.class).stream().map(s -> s.getModel().getModeDeclaration().getShortName()).collect(Collectors.toList());
	}

	ABStateElement state(String mode) {
		return elements(ABStateElement.class).stream().filter(s -> mode.equals(s.getModel().getModeDeclaration().getShortName())).findFirst().orElseThrow();
	}

	/** Runs the context menu entry of the element as a right click on it and a click on the entry do. */
	void run(Object element, String... path) {
		Editors.select(controller, (com.calveria.swt.diagrams.Element) element);
		Editors.run(controller, path);
	}

	/** The trees of the "Mode Managers" tab: 0 the mode managers, 1 the modes of the selected runnable. */
	Tree tree(int index) {
		return Dialogs.all(controller.getControl().getParent().getParent(), Tree.class).get(index);
	}
}
