package com.calveria.autosar.diagram.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;

/** Jobs 1 and 2 of 002: "Remove all diagrams" on a 3.x and a 2.1 model file removes the layouts and saves. */
public class RemoveAllDiagramsTest {

	private void removeAllDiagramsOf(String fileName) throws Exception {
		IProject project = Models.project(fileName);
		IFile file = project.getFile(fileName);
		assertTrue(Models.saved(file).contains("composition.diagram"));
		Models.explorer(Models.SOFTWARE_EXPLORER);
		assertTrue(ScriptRunner.getInstance().run("Remove all diagrams", new StructuredSelection(file)), "script not offered");
		String saved = Models.saved(file);
		assertFalse(saved.contains("composition.diagram"), saved);
		assertTrue(saved.contains("Vehicle") || saved.contains("SpeedComposition"));
	}

	@Test
	public void removesTheDiagramsOfA3xModel() throws Exception {
		removeAllDiagramsOf("Vehicle3x.arxml");
	}

	@Test
	public void removesTheDiagramsOfA21Model() throws Exception {
		removeAllDiagramsOf("Vehicle21.arxml");
	}
}
