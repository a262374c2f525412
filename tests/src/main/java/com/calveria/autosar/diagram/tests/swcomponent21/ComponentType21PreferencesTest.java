/*
 * Sets the sensor component type's first direction size to 300 on the preference page, then checks
 * that a diagram opened afterwards draws DoorSensor 300 wide. The dialog is opened without
 * blocking so the test can drive its widgets, and restore puts the element properties preference
 * back to its default and closes all editors after each test.
 */
package com.calveria.autosar.diagram.tests.swcomponent21;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;

import com.calveria.autosar.diagram.swcomponent21.elements.ComponentTypeElement;
import com.calveria.autosar.diagram.swcomponent21.internal.Activator;
import com.calveria.autosar.diagram.swcomponent21.preferences.PreferenceConstants;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.swt.diagrams.DiagramController;

/** The preference page of 008: a sensor width set on its element properties (shown in its preview) is that of a new diagram's sensors. */
public class ComponentType21PreferencesTest {
	private static final String PAGE = "com.calveria.autosar.diagram.swcomponent21.preferencePage";

	@AfterEach
	public void restore() {
		Activator.getDefault().getPreferenceStore().setToDefault(PreferenceConstants.SWC_ELEMENT_PROPERTIES);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	@Test
	public void sensorWidthAppliesToANewDiagram() throws Exception {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGE, new String[] { PAGE }, null);
		// Without this, open would block until the dialog closes and the test could not reach its
		// controls.
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Control> all = Dialogs.controls(dialog.getShell());
		org.eclipse.swt.widgets.List elements = (org.eclipse.swt.widgets.List) all.stream().filter(c -> c instanceof org.eclipse.swt.widgets.List).findFirst().orElseThrow();
		elements.setSelection(elements.indexOf("Sensor Actuator Software Component Type"));
		// setSelection in SWT sends no event, so the selection listener is notified by hand to
		// show that type's properties.
		elements.notifyListeners(SWT.Selection, new Event());
		assertTrue(all.stream().anyMatch(c -> c instanceof Label l && l.getText().startsWith("Preview: (Zoom")), "no zoomed preview");
		Control label = all.stream().filter(c -> c instanceof Label l && l.getText().equals("First direction size")).findFirst().orElseThrow();
		((Text) all.get(all.indexOf(label) + 1)).setText("300");
		// Either button label is accepted; both apply the values and close the dialog.
		all.stream().filter(c -> c instanceof Button b && (b.getText().equals("Apply and Close") || b.getText().equals("OK"))).findFirst()
				.orElseThrow().notifyListeners(SWT.Selection, new Event());
		Dialogs.activateWorkbench();

		ARPackage cabin = ComponentTypeDiagram21Test.cabin();
		DiagramController c = ComponentTypeDiagram21Test.openAll(cabin);
		float[] r = c.getDiagram().getElements().stream().filter(e -> e instanceof ComponentTypeElement t && t.getModel().getShortName().equals("DoorSensor"))
				.map(e -> ((ComponentTypeElement) e).getRectangle()).findFirst().orElseThrow();
		// Width is right minus left of the element's rectangle.
		assertEquals(300, r[2] - r[0]);
	}
}
