package com.calveria.autosar.diagram.tests.ecumapping;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;


import com.calveria.autosar.diagram.composition30.elements.PortElement;
import com.calveria.autosar.diagram.ecumapping.editor.CompositionLayerElement;
import com.calveria.autosar.diagram.ecumapping.editor.EcuMappingEditor;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.Workbench;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

/** data/ecumapping/EcuMapping3x.arxml (system VehicleSystem, ECUs EngineEcu and DashEcu) opened as a user opens it, and its mapping editor driven as a user drives it. */
class EcuMapping {
	final IFile file;
	final EObject root;
	EcuMappingEditor editor;
	DiagramController c;

	EcuMapping() throws Exception {
		IProject project = Models.project("ecumapping/EcuMapping3x.arxml");
		file = project.getFile("EcuMapping3x.arxml");
		root = Models.root(Models.SYSTEM_EXPLORER, project, "EcuMapping3x.arxml");
	}

	<T> T named(String name) {
		return Models.named(root, name);
	}

	/** Runs "Open Mapping Diagram..." on the SwcToEcuMapping. */
	void open(String swcToEcuMapping) {
		Dialogs.activateWorkbench();
		assertTrue(ScriptRunner.getInstance().run("Open Mapping Diagram...", new StructuredSelection((Object) named(swcToEcuMapping))), "script not offered");
		editor = (EcuMappingEditor) Editors.active();
		c = editor.getDiagramController();
	}

	CompositionLayerElement layer() {
		return editor.getDiagram().getCompositionLayerElement();
	}

	/** Lets the editor refresh after a model change. */
	void settle() {
		Workbench.waitUntil(() -> false, 300);
	}

	PortElement port(String port, String component) {
		return layer().findElement(PortElement.class, named(port), named(component));
	}

	/** Selects the element of the shown composition as a click on it does. */
	void select(Element element) {
		layer().getLocalContext().setSelectedElements(new ArrayList<>(List.of(element)));
		Editors.select(c, layer());
	}

	/** Double-clicks the diagram at the point (diagram coordinates). */
	void doubleClick(float x, float y) {
		Editors.mouse(c, new float[] { x, y }, SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick);
		settle();
	}

	/** Clicks the enabled check box, tool item or tree pop-up menu entry of the mapping tabs labelled so; false when there is none. */
	boolean click(String label) {
		boolean done = Dialogs.controls(c.getControl().getParent().getParent()).stream().anyMatch(w -> w instanceof Tree && w.getMenu() != null
				? Dialogs.menu(w, label)
				: w instanceof Button b ? b.isEnabled() && label.equals(b.getText()) && click(b)
						: w instanceof ToolBar bar && Stream.of(bar.getItems()).anyMatch(t -> t.isEnabled() && label.equals(t.getText()) && click(t)));
		settle();
		return done;
	}

	private static boolean click(Widget w) {
		if (w instanceof Button b)
			Dialogs.click(b);
		else
			w.notifyListeners(SWT.Selection, new Event());
		return true;
	}
}
