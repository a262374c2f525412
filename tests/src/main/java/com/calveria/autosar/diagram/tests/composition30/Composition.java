package com.calveria.autosar.diagram.tests.composition30;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;


import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.Workbench;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

/** The test model data/composition30/Car.arxml (compositions Vehicle and Car) opened as a user opens it. */
public class Composition {
	final IProject project;
	public final IFile file;
	final EObject root;

	public Composition() throws Exception {
		project = Models.project("composition30/Car.arxml");
		file = project.getFile("Car.arxml");
		root = Models.root(Models.SOFTWARE_EXPLORER, project, "Car.arxml");
	}

	/** The element of the model with that short name. */
	public <T> T named(String name) {
		return Models.named(root, name);
	}

	/** Runs "Open Composition Diagram..." on the composition; the editor's controller. */
	public DiagramController open(String composition) {
		Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		window.forceActive(); // as the user's window has the focus (no window manager here gives it back after a dialog)
		Workbench.waitUntil(() -> window.getDisplay().getActiveShell() == window, 1000);
		if (!ScriptRunner.getInstance().run("Open Composition Diagram...", new StructuredSelection((Object) named(composition))))
			throw new AssertionError("script not offered");
		return Editors.controller(Editors.active());
	}

	public static <T> List<T> elements(DiagramController c, Class<T> type) {
		return c.getDiagram().getElements().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	/** The diagram element showing the model object. */
	public static Element of(DiagramController c, Object model) {
		return c.getDiagram().getElements().stream().filter(e -> e.getModel() == model).findFirst().orElseThrow(() -> new AssertionError("not shown: " + model));
	}

}
