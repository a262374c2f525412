package com.calveria.autosar.diagram.tests.topology21;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.calveria.ab.host.ExplorerView;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.topology21.element.EcuInstanceElement;
import com.calveria.autosar.diagram.topology21.internal.Activator;
import com.calveria.autosar.diagram.topology21.preferences.PreferenceConstants;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;

/** Job 7 of 010: an ECU size set on the preference page's element properties is the size of the ECUs of a new diagram. */
public class Topology21PreferencesTest {
	private static final String PAGE = "com.calveria.autosar.diagram.topology21.preferencePage";

	@AfterEach
	public void restore() {
		Activator.getDefault().getPreferenceStore().setToDefault(PreferenceConstants.TOPO21_ELEMENT_PROPERTIES);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	private static List<Control> controls(Control control) {
		List<Control> result = new ArrayList<>(List.of(control));
		if (control instanceof Composite c)
			for (Control child : c.getChildren())
				result.addAll(controls(child));
		return result;
	}

	@Test
	public void ecuSizeAppliesToANewDiagram() throws Exception {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGE, new String[] { PAGE }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Control> all = controls(dialog.getShell());
		org.eclipse.swt.widgets.List elements = (org.eclipse.swt.widgets.List) all.stream().filter(c -> c instanceof org.eclipse.swt.widgets.List).findFirst().orElseThrow();
		elements.setSelection(elements.indexOf("ECU Instance"));
		elements.notifyListeners(SWT.Selection, new Event());
		assertTrue(all.stream().anyMatch(c -> c instanceof Label l && l.getText().startsWith("Preview")), "no preview");
		Control label = all.stream().filter(c -> c instanceof Label l && l.getText().equals("First direction size")).findFirst().orElseThrow();
		((Text) all.get(all.indexOf(label) + 1)).setText("200");
		all.stream().filter(c -> c instanceof Button b && (b.getText().equals("Apply and Close") || b.getText().equals("OK"))).findFirst()
				.orElseThrow().notifyListeners(SWT.Selection, new Event());
		Topology21Test.activateWorkbench();

		IProject project = Models.project("topology21/Topology21.arxml");
		ExplorerView view = (ExplorerView) Models.explorer(Models.SYSTEM_EXPLORER);
		Object topology = view.resourcesOf(project, project.getFile("Topology21.arxml")).get(0).getContents().get(0).eContents().get(0).eContents().get(1);
		assertTrue(ScriptRunner.getInstance().run("Open Topology Diagram", new StructuredSelection(topology)));
		float[] r = ((BoxElement) Editors.controller(Editors.active()).getDiagram().getElements().stream()
				.filter(e -> e instanceof EcuInstanceElement).findFirst().orElseThrow()).getRectangle();
		assertEquals(200, r[2] - r[0]);
	}
}
