/*
 * Copies one bundled model file into a new project, opens the named composition's diagram by
 * running a script on that model element, then runs the removal script on the file and checks the
 * editor state and the text saved on disk. Both test methods feed a file name and a composition
 * short name through the shared helper.
 */
package com.calveria.autosar.diagram.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;

/** 002's "Remove all diagrams" on a 3.x and a 2.1 model file, with the composition's diagram open,
 * closes the editor, removes the layouts and saves. */
public class RemoveAllDiagramsTest {

	private void removeAllDiagramsOf(String fileName, String composition) throws Exception {
		IProject project = Models.project(fileName);
		IFile file = project.getFile(fileName);
		// Precondition: the copy must hold a diagram reference before removal, or the absence
		// check below would pass trivially.
		assertTrue(Models.saved(file).contains("composition.diagram"));
		Object model = Models.named(Models.root(Models.SOFTWARE_EXPLORER, project, fileName), composition);
		assertTrue(ScriptRunner.getInstance().run("Open Composition Diagram...", new StructuredSelection(model)), "script not offered");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Shows and activates the software explorer again after the diagram editor opened, before
		// the removal script runs on the file.
		Models.explorer(Models.SOFTWARE_EXPLORER);
		assertTrue(ScriptRunner.getInstance().run("Remove all diagrams", new StructuredSelection(file)), "script not offered");
		assertNull(page.getActiveEditor(), "diagram editor left open");
		String saved = Models.saved(file);
		// No quoted name ending in .diagram may remain, yet the composition's short name must, so
		// removal keeps the model itself.
		assertFalse(saved.contains(".diagram\""), saved);
		assertTrue(saved.contains(composition));
	}

	@Test
	public void removesTheDiagramsOfA3xModel() throws Exception {
		removeAllDiagramsOf("Vehicle3x.arxml", "Vehicle");
	}

	@Test
	public void removesTheDiagramsOfA21Model() throws Exception {
		removeAllDiagramsOf("Vehicle21.arxml", "SpeedComposition");
	}
}
