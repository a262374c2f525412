/*
 * Opens this plug-in's preference page, unchecks inheriting the common settings and flips its own
 * grid box, then applies. It checks that the plug-in's preference store holds both values and that
 * a Vehicle diagram opened afterwards shows the stored grid state. The restore step resets both
 * keys to their defaults and closes every editor, so later tests start from defaults.
 */
package com.calveria.autosar.diagram.tests.composition30;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.calveria.autosar.diagram.composition30.internal.Activator;
import com.calveria.autosar.diagram.tests.Dialogs;

/** 001's preference page: its own settings (inherit unchecked, own grid) are stored and used by a diagram opened afterwards. */
public class Composition30PreferencesTest {
	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	@AfterEach
	public void restore() {
		// Both keys are reset because the test changes both of them.
		store.setToDefault("inherit_common");
		store.setToDefault("show_grid");
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	@Test
	public void ownSettingsApplyToADiagramOpenedAfterwards() throws Exception {
		Shell page = Dialogs.preferences("com.calveria.autosar.diagram.composition30.preferencePage");
		// The assertion below expects this box to end unchecked, so the test relies on it starting
		// checked.
		Dialogs.check(page, "Inherit common settings");
		// Records the opposite of the box's current state, because the check below toggles it.
		// This makes the expectation hold whichever default the box starts from.
		boolean grid = !Dialogs.button(page, "Show grid").getSelection();
		Dialogs.check(page, "Show grid");
		Dialogs.press(page, "Apply and Close");
		assertFalse(store.getBoolean("inherit_common"));
		assertEquals(grid, store.getBoolean("show_grid"));
		// A fresh Composition opens its own Vehicle editor, so the grid state comes from the store
		// and not from an editor that was already open.
		assertEquals(grid, new Composition().open("Vehicle").isGridVisible());
	}
}
