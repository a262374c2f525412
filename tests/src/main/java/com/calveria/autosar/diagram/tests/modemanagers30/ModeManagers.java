package com.calveria.autosar.diagram.tests.modemanagers30;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

import com.calveria.autosar.diagram.modemanagers30.editor.ModeManagersEditor;
import com.calveria.autosar.diagram.modemanagers30.editor.ModeManagersEditorInput;
import com.calveria.autosar.diagram.modemanagers30.statemachine.StateMachineDiagram30;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.ABStateElement;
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
		return all(controller.getControl().getParent().getParent(), Tree.class).get(index);
	}

	/** Clicks the entry of the control's context menu. */
	static void menu(Control control, String label) {
		Menu menu = control.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (label.equals(item.getText())) {
				assertTrue(item.isEnabled(), label + " disabled");
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no menu entry " + label);
	}

	static <T extends Control> List<T> all(Control control, Class<T> type) {
		List<T> result = new ArrayList<>();
		if (type.isInstance(control))
			result.add(type.cast(control));
		if (control instanceof Composite c)
			for (Control child : c.getChildren())
				result.addAll(all(child, type));
		return result;
	}

	static Button button(Shell shell, String text) {
		return all(shell, Button.class).stream().filter(b -> text.equals(b.getText().replace("&", ""))).findFirst().orElseThrow();
	}

	static void press(Button button) {
		button.setSelection(!button.getSelection() || (button.getStyle() & SWT.PUSH) != 0);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Answers the next dialog that opens: fill sets its controls and names the button to press. */
	static void answer(Function<Shell, String> fill) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && shell.getData() instanceof Dialog) {
						press(button(shell, fill.apply(shell)));
						return;
					}
				display.timerExec(100, this);
			}
		});
	}
}
