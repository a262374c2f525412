package com.calveria.autosar.diagram.tests.composition21;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.calveria.ab.host.ExplorerView;
import com.calveria.autosar.diagram.composition21.internal.Activator;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;

/** Job 7 of 003: the preference page's own settings (inherit off, show grid on) are those a new diagram starts with. */
public class Composition21PreferencesTest {
	private static final String PAGE = "com.calveria.autosar.diagram.composition21.preferencePage";
	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	@AfterEach
	public void restore() {
		store.setToDefault("inherit_common");
		store.setToDefault("show_grid");
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	/** The button (check box or push button) with the label. */
	private static Button checkBox(Control control, String label) {
		if (control instanceof Button b && label.equals(b.getText()))
			return b;
		if (control instanceof Composite c)
			for (Control child : c.getChildren()) {
				Button found = checkBox(child, label);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void toggle(Button box) {
		box.setSelection(!box.getSelection());
		box.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void ownSettingsApplyToANewDiagram() throws Exception {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGE, new String[] { PAGE }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Button inherit = checkBox(dialog.getShell(), "Inherit common settings");
		assertTrue(inherit.getSelection());
		toggle(inherit);
		toggle(checkBox(dialog.getShell(), "Show grid"));
		Button ok = checkBox(dialog.getShell(), "Apply and Close");
		(ok != null ? ok : checkBox(dialog.getShell(), "OK")).notifyListeners(SWT.Selection, new Event());
		com.calveria.autosar.diagram.tests.Dialogs.activateWorkbench();
		assertFalse(store.getBoolean("inherit_common"));
		assertTrue(store.getBoolean("show_grid"));

		IProject project = Models.project("composition21/Car21.arxml");
		ExplorerView view = (ExplorerView) Models.explorer(Models.SOFTWARE_EXPLORER);
		Object car = view.resourcesOf(project, project.getFile("Car21.arxml")).get(0).getContents().get(0).eContents().get(0).eContents().get(0);
		assertTrue(ScriptRunner.getInstance().run("Open Composition Diagram...", new StructuredSelection(car)));
		assertTrue(Editors.controller(Editors.active()).isGridVisible());
	}
}
