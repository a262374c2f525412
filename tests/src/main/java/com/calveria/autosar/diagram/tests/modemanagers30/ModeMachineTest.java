/*
 * Drives the Mode Managers editor's state machine diagram the way a user does, through menu
 * entries, mouse drags and dialogs. It covers adding, renaming and deleting modes, setting the
 * initial mode, and creating, editing, relocating, hiding and deleting transitions. Each test gets
 * a freshly opened editor, and all editors are closed without saving afterwards. Dialog handlers
 * are registered before the menu entry that opens the dialog. They change widgets and then fire
 * SWT.Selection themselves, because setting a widget in code does not notify its listeners. The
 * results are checked on the model behind the diagram and, once, in the saved file.
 */
package com.calveria.autosar.diagram.tests.modemanagers30;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosarStateMachine3x.ABTransition;

import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.InitialTransitionElement;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.TransitionElement;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Models;

/** 005: editing the mode machine (modes, initial mode, transitions) in the Mode Managers editor. */
public class ModeMachineTest {

	/**
	 * Set anew for every test, so no diagram state carries over between tests.
	 */
	private ModeManagers mm;

	@BeforeEach
	public void open() throws Exception {
		mm = new ModeManagers();
	}

	@AfterEach
	public void close() {
		// The false argument closes the editors without saving, so edits made by a test are
		// dropped.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	/**
	 * Registers the answer for the next rename dialog: the first editable text gets the name, and
	 * the handler returns OK only while OK is enabled, otherwise Cancel, so a refused name ends in
	 * Cancel.
	 */
	private static void rename(String name) {
		Dialogs.answer(shell -> {
			Dialogs.all(shell, Text.class).stream().filter(Text::getEditable).findFirst().orElseThrow().setText(name);
			return Dialogs.button(shell, "OK").isEnabled() ? "OK" : "Cancel";
		});
	}

	@Test
	public void createsRenamesDeletesModesAndSetsTheInitialMode() throws Exception {
		// With nothing selected but the diagram itself, the diagram-wide entries are run; the new
		// mode is expected to appear as "mode".
		Editors.select(mm.controller);
		Editors.run(mm.controller, "Create Mode Declaration");
		mm.run(mm.state("SLEEP"), "Set as Initial Mode");
		// Registered before the Rename entry, whose dialog is answered by it, so RUN becomes
		// DRIVE.
		rename("DRIVE");
		mm.run(mm.state("RUN"), "Rename");
		// Confirms the dialog that Delete opens.
		Dialogs.answer(shell -> "OK");
		mm.run(mm.state("STARTUP"), "Delete");
		assertEquals(List.of("DRIVE", "SLEEP", "mode"), mm.states());
		// The initial mode is read from the model type, and the initial transition element must
		// point at the SLEEP state box.
		assertEquals("SLEEP", mm.diagram().getModeDeclarationGroupPrototype().getType().getInitialMode().getShortName());
		assertEquals(mm.state("SLEEP"), mm.elements(InitialTransitionElement.class).get(0).getTargetBox());
		mm.editor.doSave(new NullProgressMonitor());
		String saved = Models.saved(mm.project.getFile("Modes3x.arxml"));
		assertTrue(saved.contains("<modeDeclarations shortName=\"DRIVE\"/>") && !saved.contains("STARTUP"), saved);
		assertTrue(saved.contains("ab_statemachine.diagram/Modes/EcuModeIf/ecuMode"), saved);
	}

	@Test
	public void renameRefusesADuplicateName() {
		rename("SLEEP");
		// With a duplicate name OK stays disabled, so the handler cancels; the cancel may surface
		// as OperationCanceledException, and the mode list must be unchanged either way.
		try {
			mm.run(mm.state("RUN"), "Rename");
		} catch (OperationCanceledException e) {
			// refused: the dialog could only be cancelled
		}
		assertEquals(List.of("STARTUP", "RUN", "SLEEP"), mm.states());
	}

	@Test
	public void createsEditsRelocatesHidesAndDeletesTransitions() {
		float[] from = mm.state("SLEEP").getRectangle(), to = mm.state("STARTUP").getRectangle();
		// Rectangles are read as two corners x1, y1, x2, y2: the drag starts at the middle of
		// SLEEP's bottom edge and ends at STARTUP's centre, e.g. from {0,0,40,20} it starts at
		// (20,20).
		float[] edge = { (from[0] + from[2]) / 2, from[3] }, target = { (to[0] + to[2]) / 2, (to[1] + to[3]) / 2 };
		Editors.drag(mm.controller, edge, target);
		List<ABTransition> transitions = mm.diagram().getStateMachine().getTransitions();
		// The model holds four transitions before the drag, so the new one is the fifth, at index
		// 4.
		assertEquals(5, transitions.size());
		ABTransition created = transitions.get(4);
		assertEquals(List.of("SLEEP", "STARTUP"), List.of(created.getSource().getModeDeclaration().getShortName(),
				created.getTarget().getModeDeclaration().getShortName()));
		TransitionElement element = mm.diagram().findElement(TransitionElement.class, created);
		// A one-element array, because the lambda can only write to an effectively final local.
		String[] runnableShown = new String[1];
		Dialogs.answer(shell -> {
			Combo ib = Dialogs.all(shell, Combo.class).get(0);
			ib.select(1);
			// select() alone does not fire listeners, so the Selection event is sent by hand for
			// the dialog to react.
			ib.notifyListeners(SWT.Selection, new Event());
			Dialogs.all(shell, Text.class).stream().filter(t -> (t.getStyle() & SWT.MULTI) != 0).findFirst().orElseThrow().setText("wakeUp");
			// Registered before the New... item is clicked, since that click opens the nested
			// dialog this handler fills with the runnable name.
			Dialogs.whenDialog(create -> {
				Dialogs.type(create, "1", "checkWake");
				Dialogs.button(create, "OK").notifyListeners(SWT.Selection, new Event());
			}, shell);
			// Takes the first enabled New... item across all toolbars of the dialog.
			ToolItem newRunnable = Dialogs.all(shell, ToolBar.class).stream().flatMap(b -> Arrays.stream(b.getItems()))
					.filter(i -> i.getText().equals("New...") && i.isEnabled()).findFirst().orElseThrow();
			newRunnable.notifyListeners(SWT.Selection, new Event());
			// Read while the dialog is still open; its widgets are gone once the handler returns
			// OK.
			runnableShown[0] = Dialogs.all(shell, Combo.class).get(2).getText();
			return "OK";
		});
		mm.run(element, "Edit");
		assertEquals("wakeUp", created.getAction().getGuard().getCode());
		assertEquals("checkWake", runnableShown[0]); // "Runnable context" shows the new runnable
		assertEquals("checkWake", created.getAction().getTask().getShortName());
		element = mm.diagram().findElement(TransitionElement.class, created); // drawn again for the new runnable
		// Cloned so that the comparison after Relocate sees the old points even if the element
		// reuses its array.
		float[] drawn = element.getBezierPoints().clone();
		mm.run(element, "Relocate");
		assertFalse(Arrays.equals(drawn, element.getBezierPoints()));
		// Selecting the diagram itself makes the diagram-wide Relocate/Hide/Show entries
		// available.
		Editors.select(mm.controller);
		Editors.run(mm.controller, "Relocate all Transitions");
		Editors.run(mm.controller, "Hide all Transitions");
		assertTrue(mm.elements(TransitionElement.class).stream().noneMatch(TransitionElement::isVisible));
		Editors.run(mm.controller, "Show all Transitions");
		assertTrue(mm.elements(TransitionElement.class).stream().allMatch(TransitionElement::isVisible));
		mm.run(mm.diagram().findElement(TransitionElement.class, created), "Delete");
		// transitions is the model's list fetched earlier, so it shows the deletion: back to the
		// four it started with.
		assertEquals(4, transitions.size());
		assertNotEquals(created.eContainer(), mm.diagram().getStateMachine());
		InitialTransitionElement initial = mm.elements(InitialTransitionElement.class).get(0);
		float[] initialPoints = initial.getBezierPoints().clone();
		mm.run(initial, "Relocate");
		// Relocating the initial transition must keep the same number of Bezier points.
		assertEquals(initialPoints.length, initial.getBezierPoints().length);
	}

	@Test
	public void keepsTheInvolvedDataOfAnEmptyConditionOnOkWithNothingSelected() {
		ABTransition transition = mm.diagram().getStateMachine().getTransitions().get(0);
		Dialogs.answer(shell -> {
			// Combo 1 gets its first entry and combo 2 the runnable mainFunction, each followed by
			// a Selection event.
			Combo event = Dialogs.all(shell, Combo.class).get(1);
			event.select(0);
			event.notifyListeners(SWT.Selection, new Event());
			Combo runnable = Dialogs.all(shell, Combo.class).get(2);
			runnable.select(runnable.indexOf("mainFunction"));
			runnable.notifyListeners(SWT.Selection, new Event());
			Dialogs.whenDialog(add -> {
				// In the nested Add dialog every offered row is selected before OK.
				Table offered = Dialogs.all(add, Table.class).get(0);
				offered.selectAll();
				offered.notifyListeners(SWT.Selection, new Event());
				Dialogs.press(add, "OK");
			}, shell);
			ToolItem add = Dialogs.all(shell, ToolBar.class).stream().flatMap(b -> Arrays.stream(b.getItems()))
					.filter(i -> i.getText().equals("Add...") && i.isEnabled()).findFirst().orElseThrow();
			add.notifyListeners(SWT.Selection, new Event());
			Table data = Dialogs.all(shell, Table.class).get(0);
			// OK is then pressed with no row selected in the data table; the guard context must
			// still hold exactly the data named voltage.
			data.deselectAll();
			data.notifyListeners(SWT.Selection, new Event());
			return "OK";
		});
		mm.run(mm.diagram().findElement(TransitionElement.class, transition), "Edit");
		assertEquals(List.of("voltage"), transition.getAction().getGuard().getContext().stream().map(o -> ((Identifiable) o).getShortName()).toList());
	}
}
