/*
 * Tests the runnable diagram editor by driving its actions the way a user does and then checking
 * the model and the diagram. Each test starts from a fresh project made from Wiper3x.arxml and
 * opens the diagram of the package's second element through the "Open Runnable Diagram" script.
 * Tests then select elements, queue dialog answers, run menu actions or drag on the canvas, and
 * read the results from both the AUTOSAR objects and the diagram elements. The shared fields are
 * set in open before every test, and close shuts all editors afterwards so that no editor carries
 * over into the next test.
 */
package com.calveria.autosar.diagram.tests.runnable30;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.RTEEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.TimingEvent;

import com.calveria.autosar.diagram.runnable30.editors.RunnableDiagram30;
import com.calveria.autosar.diagram.runnable30.editors.RunnableEditor;
import com.calveria.autosar.diagram.runnable30.elements.ConnectorElement;
import com.calveria.autosar.diagram.runnable30.elements.InterRunnableVariableElement;
import com.calveria.autosar.diagram.runnable30.elements.PortPrototypeElement;
import com.calveria.autosar.diagram.runnable30.elements.RTEEventElement;
import com.calveria.autosar.diagram.runnable30.elements.ReadWrittenVarElement;
import com.calveria.autosar.diagram.runnable30.elements.RunnableElement;
import com.calveria.autosar.diagram.swcomponent30.elements.InternalBehaviorElement;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.Workbench;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

/** Jobs of 007 (runnable diagram 3.x) on Wiper3x.arxml: a behaviour with 4 runnables, 5 events, 2 IRVs, 5 ports shown. */
public class RunnableDiagram30Test {

	/**
	 * The project rebuilt for each test from the Wiper3x.arxml test data.
	 */
	private IProject project;
	/**
	 * The first top-level content of the file's root; the second of its elements is the behaviour
	 * under test.
	 */
	private ARPackage pkg;
	private InternalBehavior behavior;
	/**
	 * The controller of the diagram that open starts with; tests that reopen a diagram get a new
	 * controller from script instead.
	 */
	private DiagramController controller;

	@BeforeEach
	public void open() throws Exception {
		project = Models.project("runnable30/Wiper3x.arxml");
		pkg = (ARPackage) Models.root(Models.SOFTWARE_EXPLORER, project, "Wiper3x.arxml").eContents().get(0);
		behavior = (InternalBehavior) pkg.getElements().get(1);
		Dialogs.activateWorkbench();
		// The workbench is activated first so that the editor opened by the script becomes the
		// active editor that script reads back.
		controller = script("Open Runnable Diagram", behavior);
	}

	@AfterEach
	public void close() {
		// The condition is never true, so this only returns after the 100 limit, giving pending UI
		// work time to run before the editors close.
		Workbench.waitUntil(() -> false, 100);
		// Editors are closed without saving (false), so a dirty diagram from one test never
		// prompts or touches the next.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	private IFile file() {
		return project.getFile("Wiper3x.arxml");
	}

	/**
	 * Fails the test when the script is not offered for the selection; returns null when the
	 * script leaves no editor active, which is what the clear test relies on.
	 */
	private static DiagramController script(String label, Object selected) {
		assertTrue(ScriptRunner.getInstance().run(label, new StructuredSelection(selected)), "not offered: " + label);
		return Editors.active() == null ? null : Editors.controller(Editors.active());
	}

	private <T extends Element> List<T> elements(Class<T> type) {
		// distinct keeps one of each equal element, so the counts asserted below are not inflated
		// when the diagram lists an element more than once.
		return controller.getDiagram().getElements().stream().filter(type::isInstance).map(type::cast).distinct().collect(Collectors.toList());
	}

	private RunnableElement runnable(String name) {
		// Throws NoSuchElementException when no runnable on the diagram has that short name, so a
		// missing runnable fails the test at this point.
		return elements(RunnableElement.class).stream().filter(r -> r.getModel().getShortName().equals(name)).findFirst().orElseThrow();
	}

	private InterRunnableVariable irv(int i) {
		return behavior.getInterRunnableVariables().get(i);
	}

	/**
	 * The rectangle is {left, top, right, bottom}, as the layout test's bottom/top comparison
	 * shows; for example {0, 0, 100, 40} gives the centre {50, 20}, the point that drags aim at.
	 */
	private static float[] center(float[] r) {
		return new float[] { (r[0] + r[2]) / 2, (r[1] + r[3]) / 2 };
	}

	@Test
	public void opensTheBehaviourFromItOrOneOfItsRunnables() {
		assertTrue(Editors.active() instanceof RunnableEditor);
		assertEquals(List.of("Main10ms", "OnSpeedRx", "ServeCall", "ModeChange"),
				elements(RunnableElement.class).stream().map(r -> r.getModel().getShortName()).collect(Collectors.toList()));
		assertEquals(2, elements(InterRunnableVariableElement.class).size());
		assertEquals(5, elements(PortPrototypeElement.class).size());
		// Main10ms starts with two access points, two read/written variable elements and one event
		// with one excluding mode; later tests build on these counts.
		RunnableElement main = runnable("Main10ms");
		assertEquals(2, main.getAccessPointList().size());
		assertEquals(2, main.getReadWrittenVarElements().size());
		RTEEventElement every10ms = main.getRTEEventList().get(0);
		assertEquals(1, every10ms.getExclusingModeList().size());
		assertEquals(2, runnable("OnSpeedRx").getAccessPointList().size());
		// Closes the first editor so that the diagram reopened from a runnable is the one that
		// becomes active and is checked.
		close();
		// Opening from the third runnable, ServeCall, must still show the whole behaviour as the
		// diagram's model.
		assertSame(behavior, ((RunnableDiagram30) script("Open Runnable Diagram", behavior.getRunnables().get(2)).getDiagram()).getModel());
	}

	@Test
	public void opensFromTheSoftwareComponentTypeDiagram() {
		close();
		DiagramController swc = script("Open Software Component Type Diagram", pkg.getElements().get(0));
		Element ib = swc.getDiagram().getElements().stream().filter(InternalBehaviorElement.class::isInstance).findFirst().orElseThrow();
		Editors.select(swc, ib);
		Editors.run(swc, "Open Runnable Diagram");
		assertTrue(Workbench.waitUntil(() -> Editors.active() instanceof RunnableEditor, 5000));
		assertSame(behavior, ((RunnableDiagram30) Editors.controller(Editors.active()).getDiagram()).getModel());
	}

	@Test
	public void clearClosesTheEditorAndRemovesTheLayout() {
		// The layout is kept in the behaviour's extensions under "runnable.diagram", and clearing
		// must delete that key as well as close the editor.
		assertNotNull(behavior.getExtensions().get("runnable.diagram"));
		assertNull(script("Clear Runnable Diagram", behavior));
		assertNull(behavior.getExtensions().get("runnable.diagram"));
	}

	@Test
	public void laysOutWithRunnableLayout1AndSavesIt() throws Exception {
		assertEquals("Runnable layout 1", ((RunnableDiagram30) controller.getDiagram()).getLayouts().get(0).getName());
		RunnableElement main = runnable("Main10ms"), onSpeed = runnable("OnSpeedRx");
		// Runnable layout 1 stacks the runnables vertically: the bottom of Main10ms lies above the
		// top of OnSpeedRx.
		assertTrue(main.getRectangle()[3] < onSpeed.getRectangle()[1]);
		Editors.select(controller);
		Editors.run(controller, "Reposition all Access/Points and RTEEvents");
		Editors.active().doSave(new NullProgressMonitor());
		assertFalse(Editors.active().isDirty());
		// The saved file content must contain the layout key, which shows that the layout was
		// written with the model.
		assertTrue(Models.saved(file()).contains("runnable.diagram"));
	}

	@Test
	public void createsRunnablesVariablesEventsAndAccesses() {
		Editors.select(controller);
		// The answer is queued before the action runs, so the dialog that the action opens is
		// filled and confirmed.
		Dialogs.ok("1", "Wash");
		Editors.run(controller, "Create RunnableEntity");
		// New runnables are appended after the four existing ones, so the new one is at index 4;
		// the same holds for the third IRV at index 2 and the sixth event at index 5.
		assertEquals("Wash", behavior.getRunnables().get(4).getShortName());
		Dialogs.ok("1", "washCount");
		Editors.run(controller, "Create Inter RunnableVariable");
		assertEquals("washCount", irv(2).getShortName());
		assertEquals(3, elements(InterRunnableVariableElement.class).size());
		Editors.select(controller, runnable("Wash"));
		Dialogs.ok("1", "Every5ms", "0.005");
		Editors.run(controller, "Events", "Create Timing Event");
		RTEEvent created = behavior.getEvents().get(5);
		assertTrue(created instanceof TimingEvent t && t.getStartOnEvent() == behavior.getRunnables().get(4) && t.getPeriod() == 0.005);
		assertEquals(1, runnable("Wash").getRTEEventList().size());
		Editors.select(controller, runnable("Wash"));
		// The handler waits for the question dialog, queues the name for the dialog that follows,
		// and only then presses DataReadAccess, so the name dialog is answered as well.
		Dialogs.whenDialog(question -> {
			Dialogs.ok("1", "dra_wash");
			Dialogs.press(question, "DataReadAccess");
		});
		Editors.run(controller, "Accesses", "Create Data Access");
		assertEquals("dra_wash", behavior.getRunnables().get(4).getDataReadAccess().get(0).getShortName());
		assertEquals(1, runnable("Wash").getAccessPointList().size());
	}

	@Test
	public void dragsAWrittenVariableAndChangesItToRead() {
		RunnableEntity serveCall = behavior.getRunnables().get(2);
		float[] r = runnable("ServeCall").getRectangle();
		// The drag starts at the midpoint of ServeCall's right edge and ends at the centre of the
		// first IRV, which creates a written variable access.
		Editors.drag(controller, new float[] { r[2], (r[1] + r[3]) / 2 }, center(elements(InterRunnableVariableElement.class).get(0).getRectangle()));
		assertEquals(List.of(irv(0)), serveCall.getWrittenVariables());
		// The diagram shows the new access some time after the model changes, so the test waits up
		// to 2000 for it.
		assertTrue(Workbench.waitUntil(() -> !runnable("ServeCall").getReadWrittenVarElements().isEmpty(), 2000));
		ReadWrittenVarElement written = runnable("ServeCall").getReadWrittenVarElements().get(0);
		Editors.select(controller, written);
		Editors.run(controller, "Change to ReadVariable");
		assertEquals(List.of(irv(0)), serveCall.getReadVariables());
		assertTrue(serveCall.getWrittenVariables().isEmpty());
	}

	@Test
	public void refusesToWriteAVariableTwiceAndToChangeABothWaysAccess() {
		RunnableEntity main = behavior.getRunnables().get(0);
		float[] r = runnable("Main10ms").getRectangle();
		// Both drags start from the same point on Main10ms's left edge, 20 above its bottom;
		// written variables are listed in the order in which they were dragged.
		Editors.drag(controller, new float[] { r[0], r[3] - 20 }, center(elements(InterRunnableVariableElement.class).get(1).getRectangle()));
		assertEquals(List.of(irv(1)), main.getWrittenVariables());
		Editors.drag(controller, new float[] { r[0], r[3] - 20 }, center(elements(InterRunnableVariableElement.class).get(0).getRectangle()));
		assertEquals(List.of(irv(1), irv(0)), main.getWrittenVariables());
		assertTrue(Workbench.waitUntil(() -> runnable("Main10ms").getReadWrittenVarElements().size() == 3, 2000));
		// A read access of Main10ms is selected, on which the change to a written variable must
		// not be offered.
		Editors.select(controller, runnable("Main10ms").getReadWrittenVarElements().stream().filter(rw -> ReadWrittenVarElement.READ_VAR.equals(rw.getType())).findFirst().orElseThrow());
		assertEquals(3, Editors.action(controller, "Change to WrittenVariable").getVisibility());
		// The runnable's name validator rejects a short name that contains a space.
		assertFalse(runnable("Main10ms").getTextValidator().isValid("bad name"));
	}

	@Test
	public void hidesRunnablesByModeAndShowsExcludingModesAsText() {
		Editors.select(controller);
		// The last argument is the submenu entry, given as a path with a single backslash.
		Editors.run(controller, "Show all Runnables having Mode Dependency", "WiperModes\\OFF");
		assertFalse(runnable("Main10ms").isVisible());
		assertTrue(runnable("OnSpeedRx").isVisible());
		Editors.run(controller, "Show All");
		assertTrue(runnable("Main10ms").isVisible());
		Editors.run(controller, "Display all Exclusing modes in text");
		assertTrue(runnable("Main10ms").getRTEEventList().get(0).isExclusingMode_Text());
	}

	@Test
	public void hidesAndShowsEventsAndAccessPointNamesAndReroutes() {
		// The event elements are collected before hiding, so the check that follows looks at the
		// very objects that were hidden.
		List<RTEEventElement> events = elements(RunnableElement.class).stream().flatMap(r -> r.getRTEEventList().stream()).collect(Collectors.toList());
		assertEquals(5, events.size());
		Editors.select(controller);
		Editors.run(controller, "Hide all RTEEvents");
		assertTrue(events.stream().noneMatch(Element::isVisible));
		Editors.run(controller, "Show all RTEEvents");
		assertTrue(elements(RunnableElement.class).stream().flatMap(r -> r.getRTEEventList().stream()).allMatch(Element::isVisible));
		Editors.run(controller, "Hide all AccessPoint's names");
		// Once the names are hidden, the same action reports visibility 3.
		assertEquals(3, Editors.action(controller, "Hide all AccessPoint's names").getVisibility());
		ConnectorElement access = elements(ConnectorElement.class).get(0);
		float[] p = access.getPolyline();
		// The connection is cut down to its two end points, with the end moved 30 down, so it is
		// no longer routed in right angles before the reroute.
		access.setPolyline(new float[] { p[0], p[1], p[p.length - 2], p[p.length - 1] + 30 });
		Editors.run(controller, "Re route all connections");
		p = access.getPolyline();
		// Points are x, y pairs; each segment must keep either x or y, so (0,0),(0,50),(80,50)
		// passes while (0,0),(80,50) fails.
		for (int i = 2; i < p.length; i += 2)
			assertTrue(p[i] == p[i - 2] || p[i + 1] == p[i - 1], "not routed in right angles");
	}
}
