/*
 * Tests the Mode Managers editor itself: what it shows when first opened, where its script is
 * offered, the New Mode Manager dialog, and its preference page. Most tests open the editor
 * through a ModeManagers instance. The offering test only opens a project in the System explorer
 * and runs the script. The dialog tests register a handler that fills the dialog, then start it
 * from the context menu of the mode manager tree. They check the model, the tree and whether OK is
 * enabled. Every test ends by closing all editors without saving.
 */
package com.calveria.autosar.diagram.tests.modemanagers30;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.PPortPrototype;

import com.calveria.ab.common30.utils.ARPackageUtil;
import com.calveria.autosar.diagram.modemanagers30.internal.Activator;
import com.calveria.autosar.diagram.modemanagers30.preferences.ModeManagers30DiagramPreferenceConstants;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.ActionInStateElement;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.InitialTransitionElement;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.TransitionElement;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;

/** 005: opening the Mode Managers editor and its diagram, defining mode managers, the preference page. */
public class ModeManagersEditorTest {

	@AfterEach
	public void close() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	@Test
	public void opensTheStateMachineOfTheFirstModeManager() throws Exception {
		ModeManagers mm = new ModeManagers();
		assertEquals("Mode Managers on " + mm.project.getName(), mm.editor.getPartName());
		// The diagram shows the state machine of EcuManager, the first mode manager, with its
		// three modes in model order.
		assertEquals("EcuManager", mm.diagram().getModeManager().getShortName());
		assertEquals(List.of("STARTUP", "RUN", "SLEEP"), mm.states());
		assertEquals(1, mm.elements(InitialTransitionElement.class).size());
		// one entry action per mode switch event of the mode's users, and transitions into the modes they enter
		assertEquals(List.of("lightsOn", "lightsOff"), mm.elements(ActionInStateElement.class).stream()
				.map(a -> a.getModel().getTask().getShortName()).collect(Collectors.toList()));
		// The model holds four transitions; the diagram has one more element for the initial
		// transition.
		assertEquals(4, mm.diagram().getStateMachine().getTransitions().size());
		assertEquals(5, mm.elements(TransitionElement.class).size()); // with the initial transition
	}

	@Test
	public void isOfferedInTheSoftwareExplorerOnly() throws Exception {
		// In the System explorer the script must not run, so run() returns false.
		Models.explorer(Models.SYSTEM_EXPLORER);
		assertFalse(ScriptRunner.getInstance().run("Mode Managers Editor",
				new StructuredSelection(Models.project("modemanagers30/Modes3x.arxml"))));
	}

	/**
	 * Selects the first item starting with the prefix and fires Selection so the dialog reacts;
	 * items {"A1","B2","B3"} with prefix "B" select index 1, and no match throws
	 * NoSuchElementException.
	 */
	static void select(Combo combo, String prefix) {
		combo.select(Arrays.asList(combo.getItems()).indexOf(Arrays.stream(combo.getItems()).filter(i -> i.startsWith(prefix)).findFirst().orElseThrow()));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/** Fills the "New Mode Manager" dialog with Wipers, the port name and EcuModeIf. */
	private static void defineWipers(Shell shell, String portName) {
		// Combo 0 gets the component Wipers, combo 1 the interface EcuModeIf, and the first
		// editable text the port name.
		List<Combo> combos = Dialogs.all(shell, Combo.class);
		select(combos.get(0), "Wipers");
		select(combos.get(1), "EcuModeIf");
		Dialogs.all(shell, Text.class).stream().filter(Text::getEditable).findFirst().orElseThrow().setText(portName);
	}

	@Test
	public void newModeManagerAddsAProvidedModePort() throws Exception {
		ModeManagers mm = new ModeManagers();
		Dialogs.answer(shell -> {
			defineWipers(shell, "modeOut");
			return "OK";
		});
		assertTrue(Dialogs.menu(mm.tree(0), "New Mode Manager"));
		ComponentType wipers = ARPackageUtil.getAllElements(mm.root(), ComponentType.class).stream()
				.filter(c -> c.getShortName().equals("Wipers")).findFirst().orElseThrow();
		// Wipers is expected to end up with the new provided port as its first port.
		PPortPrototype port = (PPortPrototype) wipers.getPorts().get(0);
		assertEquals("modeOut", port.getShortName());
		assertEquals("EcuModeIf", port.getProvidedInterface().getShortName());
		assertEquals(List.of("EcuManager [/Modes]", "Wipers [/Modes]"),
				Arrays.stream(mm.tree(0).getItems()).map(TreeItem::getText).collect(Collectors.toList()));
	}

	@Test
	public void newModeManagerRefusesAnEmptyPortName() throws Exception {
		ModeManagers mm = new ModeManagers();
		// Starts as true so that the assertion fails if the handler never ran.
		boolean[] okEnabled = { true };
		Dialogs.answer(shell -> {
			defineWipers(shell, "");
			okEnabled[0] = Dialogs.button(shell, "OK").isEnabled();
			return "Cancel";
		});
		// Cancel may surface as OperationCanceledException from the menu run; it is expected here.
		try {
			assertTrue(Dialogs.menu(mm.tree(0), "New Mode Manager"));
		} catch (OperationCanceledException e) {
			// the dialog was cancelled
		}
		assertFalse(okEnabled[0]);
		// The tree must still list only the one mode manager.
		assertEquals(1, mm.tree(0).getItemCount());
	}

	@Test
	public void preferencePageSetsTheInheritChoice() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// The inherit choice is on by default; the handler flips its checkbox and closes with
		// Apply and Close.
		assertTrue(store.getBoolean(ModeManagers30DiagramPreferenceConstants.INHERIT_COMMON));
		Dialogs.answer(shell -> {
			Dialogs.check(shell, "Inherit common settings");
			return "Apply and Close";
		});
		try {
			PreferencesUtil.createPreferenceDialogOn(null, "com.calveria.autosar.diagram.runnable30.preferencePage", null, null).open();
			assertFalse(store.getBoolean(ModeManagers30DiagramPreferenceConstants.INHERIT_COMMON));
		} finally {
			// Restores the default even when an assertion fails, so later tests see inherit on
			// again.
			store.setToDefault(ModeManagers30DiagramPreferenceConstants.INHERIT_COMMON);
		}
	}
}
