/*
 * Sets the page's two check boxes from the preference dialog and confirms that the plugin's
 * preference store took them. It then opens a fresh 2.1 composition diagram and checks that its
 * grid follows the stored setting. restore() puts both keys back to their defaults after the test.
 */
package com.calveria.autosar.diagram.tests.composition21;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.calveria.autosar.diagram.composition21.internal.Activator;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;

/** 003's preference page: its own settings (inherit off, show grid on) are those a new diagram starts with. */
public class Composition21PreferencesTest {
	/**
	 * The preference page id opened through the preference dialog.
	 */
	private static final String PAGE = "com.calveria.autosar.diagram.composition21.preferencePage";
	/**
	 * The store the page writes to, read directly to check what Apply stored.
	 */
	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	@AfterEach
	public void restore() {
		// Putting both keys back to their defaults keeps later tests from starting with this
		// test's settings.
		store.setToDefault("inherit_common");
		store.setToDefault("show_grid");
		// Passing false closes the opened diagram without saving it.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	@Test
	public void ownSettingsApplyToANewDiagram() throws Exception {
		Shell page = Dialogs.preferences(PAGE);
		// Inherit must start selected; the assertions after Apply expect it turned off and the
		// grid turned on.
		assertTrue(Dialogs.button(page, "Inherit common settings").getSelection());
		Dialogs.check(page, "Inherit common settings");
		Dialogs.check(page, "Show grid");
		Dialogs.press(page, "Apply and Close");
		assertFalse(store.getBoolean("inherit_common"));
		assertTrue(store.getBoolean("show_grid"));

		IProject project = Models.project("composition21/Car21.arxml");
		// The composition is the first child of the first child of the file's root object.
		Object car = Models.root(Models.SOFTWARE_EXPLORER, project, "Car21.arxml").eContents().get(0).eContents().get(0);
		assertTrue(ScriptRunner.getInstance().run("Open Composition Diagram...", new StructuredSelection(car)));
		// The active editor is the diagram just opened, so its controller shows whether the stored
		// grid setting was used.
		assertTrue(Editors.controller(Editors.active()).isGridVisible());
	}
}
