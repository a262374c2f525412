/*
 * Flips "Show grid" and "Snap to grid" on the common diagram preference page and applies them. It
 * checks that the common plug-in's store holds the flipped values, then opens the Vehicle
 * composition diagram and expects it to start with them. The restore step resets both keys and
 * closes every editor, so later tests see the defaults.
 */
package com.calveria.autosar.diagram.tests.diagram;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.calveria.autosar.diagram.internal.Activator;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.composition30.Composition;
import com.calveria.swt.diagrams.DiagramController;

/** 002's common preference page (Window > Preferences > Diagrams) keeps grid, snap and zoom, and a diagram that inherits them starts with them. */
public class DiagramPreferencesTest {
	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	@AfterEach
	public void restore() {
		store.setToDefault("show_grid");
		store.setToDefault("snap_to_grid");
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	@Test
	public void commonSettingsApplyToADiagramOpenedAfterwards() throws Exception {
		Shell page = Dialogs.preferences("com.calveria.autosar.diagram.emf.preferencePages");
		// Each expectation is the opposite of the box's current state, because the checks below
		// toggle the boxes. This holds whatever the defaults are.
		boolean grid = !Dialogs.button(page, "Show grid").getSelection();
		boolean snap = !Dialogs.button(page, "Snap to grid").getSelection();
		Dialogs.check(page, "Show grid");
		Dialogs.check(page, "Snap to grid");
		Dialogs.press(page, "Apply and Close");
		assertEquals(grid, store.getBoolean("show_grid"));
		assertEquals(snap, store.getBoolean("snap_to_grid"));
		DiagramController c = new Composition().open("Vehicle");
		assertEquals(grid, c.isGridVisible());
		// Snapping shows up on the controller as the grid being enabled, while visibility is a
		// separate flag.
		assertEquals(snap, c.isGridEnabled());
	}
}
