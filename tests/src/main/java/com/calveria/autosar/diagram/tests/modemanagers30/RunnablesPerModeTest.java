/*
 * Drives the mode managers editor that ModeManagers opens. Runnables are selected in its tree and
 * dropped on mode states of the state machine diagram. Mode switch events are created and deleted
 * through a dialog, and events are disabled and enabled per mode through the modes tree's menu.
 * The lights behaviour owns the events under test. Most assertions compare a state's actions, as
 * runnable short names in order, using tasks.
 */
package com.calveria.autosar.diagram.tests.modemanagers30;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosarStateMachine3x.ABTransition;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.modedeclaration.ModeDisablingDependency;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.RTEEvent;

import com.calveria.ab.common30.utils.ARPackageUtil;
import com.calveria.autosar.diagram.modemanagers30.editor.ModeManagersControl;
import com.calveria.autosar.diagram.modemanagers30.editor.ModeManagersControl.ModeManagersTreeElement;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.ABStateElement;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.ActionInStateElement;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.swt.actions.Action;

/** 005: runnables per mode (drop, mode switch events, disabling events per mode). */
public class RunnablesPerModeTest {

	private ModeManagers mm;
	private ModeManagersControl control;
	private InternalBehavior lights;

	@BeforeEach
	public void open() throws Exception {
		mm = new ModeManagers();
		control = mm.editor.getModeManagersControl();
		// Index 1 takes the second internal behaviour found in the model; the tests expect it to
		// own the runnable blink and its events.
		lights = ARPackageUtil.getAllElements(mm.root(), InternalBehavior.class).get(1);
	}

	@AfterEach
	public void close() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	/** Selects the runnable in the "Mode Managers" tree, as a click on it. */
	private RunnableEntity selectRunnable(String name) {
		// Only the children of the first tree root are searched, and a missing name fails the test
		// instead of returning null.
		for (ModeManagersTreeElement element : control.getModeManagersTree().get(0).getChildren())
			if (element.getItem() instanceof RunnableEntity r && r.getShortName().equals(name)) {
				control.getModeManagersExplorer().setSelection(element);
				return r;
			}
		throw new AssertionError(name);
	}

	private List<String> tasks(ABStateElement state) {
		return state.getModel().getActions().stream().map(a -> a.getTask().getShortName()).toList();
	}

	/** Drops the runnables selected in the tree on the mode, as the diagram's drop listener does. */
	private void dropOn(String mode) {
		// The drop point is the state's horizontal centre, 5 inside its r[3] edge: r = {0, 0, 80,
		// 60} drops at (40, 55).
		float[] r = mm.state(mode).getRectangle();
		// The drop runs through the controller's action executer, the way the diagram's own
		// actions run.
		mm.controller.getActionExecuter().executeAction(new Action.Stub("Drop") {
			public void run() {
				// The selected runnables are copied into a new list before being handed to the
				// drop.
				mm.diagram().drop(null, new ArrayList<>(control.getSelectedRunnables()), (r[0] + r[2]) / 2, r[3] - 5);
			}
		});
	}

	@Test
	public void dropsARunnableOnAModeAndRemovesIt() {
		RunnableEntity blink = selectRunnable("blink");
		dropOn("SLEEP");
		// SLEEP already holds lightsOff, and the dropped runnable is added after it.
		assertEquals(List.of("lightsOff", "blink"), tasks(mm.state("SLEEP")));
		ActionInStateElement action = mm.elements(ActionInStateElement.class).stream().filter(a -> a.getModel().getTask() == blink).findFirst().orElseThrow();
		mm.run(action, "Remove Runnable");
		assertEquals(List.of("lightsOff"), tasks(mm.state("SLEEP")));
	}

	@Test
	public void createsAndDeletesAModeSwitchEvent() {
		// The answer is registered before the menu entry opens the dialog. It fills the first
		// editable text, picks the runnable and the mode in the two combos, and ticks "select
		// all".
		Dialogs.answer(shell -> {
			Dialogs.all(shell, Text.class).stream().filter(Text::getEditable).findFirst().orElseThrow().setText("onStartup");
			List<Combo> combos = Dialogs.all(shell, Combo.class);
			ModeManagersEditorTest.select(combos.get(0), "(Lights) blink");
			ModeManagersEditorTest.select(combos.get(1), "modeIn");
			Dialogs.check(shell, "select all");
			return "OK";
		});
		mm.run(mm.state("STARTUP"), "Create ModeSwitchEvent");
		// The new event is expected to be last in the behaviour's event list.
		ModeSwitchEvent event = (ModeSwitchEvent) lights.getEvents().get(lights.getEvents().size() - 1);
		assertEquals("onStartup", event.getShortName());
		assertEquals("blink", event.getStartOnEvent().getShortName());
		assertEquals("STARTUP", event.getMode().getModeDeclaration().getShortName());
		assertEquals(List.of("blink"), tasks(mm.state("STARTUP")));
		List<ABTransition> transitions = mm.diagram().getStateMachine().getTransitions();
		// The first four transitions exist before the event is made, and each transition beyond
		// them must be triggered by the new event.
		assertTrue(transitions.size() > 4 && transitions.stream().skip(4).allMatch(t -> t.getAction().getTrigger() == event));
		ActionInStateElement action = mm.elements(ActionInStateElement.class).stream().filter(a -> a.getModel().getTrigger() == event).findFirst().orElseThrow();
		mm.run(action, "Delete Mode Switch Event");
		assertTrue(lights.getEvents().stream().noneMatch(e -> "onStartup".equals(e.getShortName())));
		assertTrue(tasks(mm.state("STARTUP")).isEmpty());
		assertEquals(4, transitions.size()); // the transitions made with the event went with it
	}

	/**
	 * The radio switches the modes tree between enabled and disabled events; the path is a mode,
	 * then an event. A menu entry that is not offered fails the assertion.
	 */
	private void modesExplorer(String radio, List<Identifiable> path, String entry) {
		Dialogs.check(mm.tree(1).getShell(), radio);
		control.getModesExplorer().setSelectionPath(path);
		assertTrue(Dialogs.menu(mm.tree(1), entry));
	}

	@Test
	public void disablesAndEnablesARunnablesEventInAMode() {
		selectRunnable("blink");
		// Index 2 is the event that the tests call tick.
		RTEEvent tick = lights.getEvents().get(2);
		Identifiable run = mm.state("RUN").getModel().getModeDeclaration();
		modesExplorer("show enabled", List.of(run, tick), "Disable");
		ModeDisablingDependency dependency = tick.getModeDependency();
		assertEquals(run, dependency.getDependentOnModes().get(0).getModeDeclaration());
		selectRunnable("blink"); // the model change reselected the mode manager in the tree
		modesExplorer("show disabled", List.of(run, tick), "Enable");
		assertTrue(dependency.getDependentOnModes().isEmpty());
	}

	@Test
	public void keepsInAModeARunnableThatAnEarlierEventStillStarts() {
		// A renamed copy of tick gives blink a second event. It is added inside a recorded
		// command, as an editor would add it.
		RTEEvent tick40 = EcoreUtil.copy(lights.getEvents().get(2));
		tick40.setShortName("tick40ms");
		Models.change(lights, () -> lights.getEvents().add(tick40));
		selectRunnable("blink");
		dropOn("SLEEP");
		selectRunnable("blink");
		// Only the copy is disabled in SLEEP, so blink must stay there because the earlier event
		// still starts it.
		modesExplorer("show enabled", List.of(mm.state("SLEEP").getModel().getModeDeclaration(), tick40), "Disable");
		assertEquals(List.of("lightsOff", "blink"), tasks(mm.state("SLEEP")));
	}
}
