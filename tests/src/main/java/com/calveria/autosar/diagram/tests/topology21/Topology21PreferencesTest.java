/*
 * Checks that an ECU width set on the topology preference page is used by a topology diagram
 * opened afterwards. The preference is set before the project is loaded and the diagram opened, so
 * the diagram is built with the changed value. After the test the default is restored and all
 * editors are closed without saving.
 */
package com.calveria.autosar.diagram.tests.topology21;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.topology21.element.EcuInstanceElement;
import com.calveria.autosar.diagram.topology21.internal.Activator;
import com.calveria.autosar.diagram.topology21.preferences.PreferenceConstants;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;

/** 010's preference page: an ECU size set on the preference page's element properties is the size of the ECUs of a new diagram. */
public class Topology21PreferencesTest {
	private static final String PAGE = "com.calveria.autosar.diagram.topology21.preferencePage";

	@AfterEach
	public void restore() {
		Activator.getDefault().getPreferenceStore().setToDefault(PreferenceConstants.TOPO21_ELEMENT_PROPERTIES);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	@Test
	public void ecuSizeAppliesToANewDiagram() throws Exception {
		// `setElementProperty` returns false when the page shows no preview.
		assertTrue(Dialogs.setElementProperty(PAGE, "ECU Instance", "First direction size", "200"), "no preview");

		IProject project = Models.project("topology21/Topology21.arxml");
		// The second child of the root's first child is the topology that the open script runs on.
		Object topology = Models.root(Models.SYSTEM_EXPLORER, project, "Topology21.arxml").eContents().get(0).eContents().get(1);
		assertTrue(ScriptRunner.getInstance().run("Open Topology Diagram", new StructuredSelection(topology)));
		float[] r = ((BoxElement) Editors.controller(Editors.active()).getDiagram().getElements().stream()
				.filter(e -> e instanceof EcuInstanceElement).findFirst().orElseThrow()).getRectangle();
		// The ECU's width, right edge minus left edge, equals the 200 set above.
		assertEquals(200, r[2] - r[0]);
	}
}
