/*
 * Each test first opens the first composition of the Car21 test model through the "Open
 * Composition Diagram..." script, keeping the composition in car and the editor's controller in
 * controller. The test then acts through context-menu labels, dialogs and drags, and checks both
 * the EMF model and the diagram elements. The small helpers look up diagram elements by class and
 * by the short name of their model. After each test all editors are closed without saving.
 */
package com.calveria.autosar.diagram.tests.composition21;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.composition.AssemblyConnectorPrototype;
import autosar21.swcomponent.composition.CompositionType;
import autosar21.swcomponent.composition.DelegationConnectorPrototype;

import com.calveria.autosar.diagram.composition21.editor.CompositionEditor;
import com.calveria.autosar.diagram.composition21.elements.ComponentElement;
import com.calveria.autosar.diagram.composition21.elements.ConnectorElement;
import com.calveria.autosar.diagram.composition21.elements.ConnectorPointElement;
import com.calveria.autosar.diagram.composition21.elements.InOutElement;
import com.calveria.autosar.diagram.composition21.elements.MultiPortElement;
import com.calveria.autosar.diagram.composition21.elements.PortElement;
import com.calveria.autosar.diagram.composition21.elements.SubPortElement;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import static com.calveria.autosar.diagram.tests.Dialogs.*;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.Workbench;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

/** Jobs of 003: the 2.1 composition diagram opened from the explorer, edited through its context menu. */
public class CompositionDiagram21Test {
	/**
	 * The composition shown by the diagram, whose components, ports and connectors the assertions
	 * read.
	 */
	private CompositionType car;
	/**
	 * Tests that open another diagram replace this, so later helper calls read the new editor's
	 * elements.
	 */
	private DiagramController controller;

	@BeforeEach
	public void open() throws Exception {
		activateWorkbench();
		IProject project = Models.project("composition21/Car21.arxml");
		car = (CompositionType) Models.root(Models.SOFTWARE_EXPLORER, project, "Car21.arxml").eContents().get(0).eContents().get(0);
		// run answers false when the script is not offered for the selection, hence the message.
		assertTrue(ScriptRunner.getInstance().run("Open Composition Diagram...", new StructuredSelection(car)), "script not offered");
		controller = Editors.controller(Editors.active());
	}

	@AfterEach
	public void close() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	private <T extends Element> List<T> elements(Class<T> type) {
		// Keeps the diagram's elements of the given class in the diagram's own order.
		return controller.getDiagram().getElements().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	private <T extends Element> T element(Class<T> type, String name) {
		// Casts each model to Identifiable and takes the first with that short name; none found
		// throws NoSuchElementException.
		return elements(type).stream().filter(e -> name.equals(((Identifiable) e.getModel()).getShortName())).findFirst().orElseThrow();
	}

	private static List<String> names(List<? extends EObject> objects) {
		return objects.stream().map(o -> ((Identifiable) o).getShortName()).collect(Collectors.toList());
	}

	@Test
	public void opensTheCompositionFromTheExplorer() {
		assertTrue(Editors.active() instanceof CompositionEditor);
		// The model has four component prototypes, shown in this order.
		assertEquals(List.of("sensor", "controller", "engine", "diag"), names(elements(ComponentElement.class).stream().map(e -> (EObject) e.getModel()).collect(Collectors.toList())));
		// The test model gives five connectors and two InOut elements.
		assertEquals(5, elements(ConnectorElement.class).size());
		assertEquals(2, elements(InOutElement.class).size());
		// Six port elements have a second model named "controller".
		assertEquals(6, elements(PortElement.class).stream().filter(p -> p.getModel2().getShortName().equals("controller")).count());
	}

	@Test
	public void addsAServiceComponentPrototype() {
		// Registered before the action runs, so the name dialog the action opens is answered with
		// "diag2".
		ok(null, "diag2");
		Editors.run(controller, "Create Service Component Prototype");
		assertEquals(List.of("sensor", "controller", "engine", "diag", "diag2"), names(car.getComponents()));
		// The new prototype is typed by the service component type DiagService.
		assertEquals("DiagService", element(ComponentElement.class, "diag2").getModel().getType().getShortName());
	}

	@Test
	public void refusesAnInvalidName() {
		whenDialog(shell -> {
			// "2 bad" starts with a digit and holds a space, so the dialog must keep OK disabled.
			type(shell, null, "2 bad");
			assertFalse(button(shell, "OK").isEnabled(), "OK offered on an invalid name");
			press(shell, "Cancel");
		});
		Editors.run(controller, "Create Application Software Component Prototype");
		// The dialog was cancelled, so the count stays at the original four.
		assertEquals(4, car.getComponents().size());
	}

	@Test
	public void addsPortsToTheCompositionAndAComponent() {
		ok(null, "Torque");
		Editors.run(controller, "Provided Port", "Create Provided Port Prototype");
		// The new port is appended after the composition's two existing ports.
		assertEquals(List.of("SpeedOut", "PedalIn", "Torque"), names(car.getPorts()));
		// The InOut count rises from 2 to 3 with the composition's new port.
		assertEquals(3, elements(InOutElement.class).size());
		Editors.select(controller, element(ComponentElement.class, "diag"));
		ok(null, "DiagReq");
		Editors.run(controller, "Required Port", "Create Required Port Prototype");
		// With diag selected, the new required port goes to the type of diag's prototype, after
		// its existing DiagSrv.
		assertEquals(List.of("DiagSrv", "DiagReq"), names(element(ComponentElement.class, "diag").getModel().getType().getPorts()));
	}

	@Test
	public void duplicatesAPort() {
		PortElement out = port("sensor", "Out");
		Editors.select(controller, out);
		Editors.run(controller, "Duplicate");
		// The port is added to the type of the sensor prototype, which owned one port before.
		assertEquals(2, out.getModel2().getType().getPorts().size());
	}

	private PortElement port(String component, String name) {
		// Matches the owning component by getModel2 and the port by getModel; no match throws
		// NoSuchElementException.
		return elements(PortElement.class).stream().filter(p -> p.getModel2().getShortName().equals(component) && p.getModel().getShortName().equals(name)).findFirst().orElseThrow();
	}

	/** The end of the connector at the gauge's grouped port (the requester of an assembly, the inner port of a delegation). */
	private static ConnectorPointElement gaugeEnd(ConnectorElement connector) {
		return connector.getModel() instanceof DelegationConnectorPrototype ? connector.getSourcePoint() : connector.getTargetPoint();
	}

	/** Whether the connector's route ends within a port's half size of the point of that end. */
	private static boolean endsAt(ConnectorElement connector, float[] point) {
		float[] route = connector.getPoints();
		// The route is a flat array of x,y pairs. A delegation starts at the inner port, so its
		// first pair is used; an assembly ends at the requester, so its last pair is used. With
		// eight floats, end is 6 and the compared point is route[6], route[7].
		int end = connector.getModel() instanceof DelegationConnectorPrototype ? 0 : route.length - 2;
		// Allows 8 units off on each axis.
		return Math.abs(route[end] - point[0]) <= 8 && Math.abs(route[end + 1] - point[1]) <= 8;
	}

	@Test
	public void showsPortsOfOneCategoryAsOneMultiportWithTheirConnectorsUntilUngrouped() {
		// The engine composition is the second child of car's container.
		CompositionType engine = (CompositionType) car.eContainer().eContents().get(1);
		assertTrue(ScriptRunner.getInstance().run("Open Composition Diagram...", new StructuredSelection(engine)), "script not offered");
		controller = Editors.controller(Editors.active());
		// The gauge component's two ports share a category, so they show as one multiport holding
		// both and no single port element.
		assertEquals(1, elements(MultiPortElement.class).size());
		assertEquals(2, elements(MultiPortElement.class).get(0).getModel().size());
		assertEquals(0, elements(PortElement.class).stream().filter(p -> p.getModel2().getShortName().equals("gauge")).count());
		// Cloned so that moving the target 30 units down does not change the multiport's own point
		// array.
		float[] to = elements(MultiPortElement.class).get(0).getPoints().clone();
		to[1] += 30;
		Editors.drag(controller, elements(MultiPortElement.class).get(0).getPoints(), to);
		MultiPortElement multiPort = elements(MultiPortElement.class).get(0);
		// The multiport must land within 1 unit of the drop point.
		assertEquals(to[1], multiPort.getPoints()[1], 1);
		List<ConnectorElement> connectors = elements(ConnectorElement.class).stream().filter(c -> c.getModel().getShortName().startsWith("gauge")).collect(Collectors.toList());
		assertEquals(2, connectors.size());
		for (ConnectorElement connector : connectors) {
			// The gauge end of each connector is the multiport itself, not a port inside it.
			assertSame(multiPort, gaugeEnd(connector));
			assertTrue(multiPort.getConnectionsElements().contains(connector) && endsAt(connector, multiPort.getPoints()));
		}
		Editors.select(controller, multiPort);
		// "Open" on the multiport expands it into one sub port per grouped port.
		Editors.run(controller, "Open");
		List<SubPortElement> subPorts = elements(SubPortElement.class);
		assertEquals(2, subPorts.size());
		// The second sub port sits 16 units below the first.
		assertEquals(16, subPorts.get(1).getPoints()[1] - subPorts.get(0).getPoints()[1]);
		for (ConnectorElement connector : connectors) {
			PortElement subPort = (PortElement) gaugeEnd(connector);
			assertTrue(subPorts.contains(subPort) && endsAt(connector, subPort.getPoints()));
			// Finds the port prototype at the gauge end: the inner port of a delegation or the
			// requester of an assembly.
			Object port = connector.getModel() instanceof DelegationConnectorPrototype ? ((DelegationConnectorPrototype) connector.getModel()).getInnerPort().getPortPrototype()
					: ((AssemblyConnectorPrototype) connector.getModel()).getRequester().getRPortPrototype();
			assertSame(port, subPort.getModel());
		}
		// A second "Open" collapses the sub ports, and the connectors go back to the multiport.
		Editors.select(controller, multiPort);
		Editors.run(controller, "Open");
		assertTrue(elements(SubPortElement.class).isEmpty());
		assertTrue(connectors.stream().allMatch(connector -> gaugeEnd(connector) == multiPort && endsAt(connector, multiPort.getPoints())));
		// The positions before the drag are kept as clones, so the later deltas compare against
		// them.
		float[] multiPortWas = multiPort.getPoints().clone(), gauge = element(ComponentElement.class, "gauge").getRectangle(), gaugeWas = gauge.clone();
		// The drag starts 50 units inside the gauge's rectangle and moves it 40 units down.
		Editors.drag(controller, new float[] { gauge[0] + 50, gauge[1] + 50 }, new float[] { gauge[0] + 50, gauge[1] + 90 });
		assertEquals(gauge[1] - gaugeWas[1], multiPort.getPoints()[1] - multiPortWas[1], 1); // the multiport follows its component
		assertTrue(gauge[1] > gaugeWas[1] && connectors.stream().allMatch(connector -> endsAt(connector, multiPort.getPoints())));
		Editors.select(controller, multiPort);
		Editors.run(controller, "UnGroup");
		// Ungrouping shows up later, so this waits up to 2 seconds for the multiport to leave the
		// diagram.
		Workbench.waitUntil(() -> elements(MultiPortElement.class).isEmpty(), 2000);
		assertEquals(0, elements(MultiPortElement.class).size());
		// Both gauge ports are now shown as single port elements.
		assertEquals(2, elements(PortElement.class).stream().filter(p -> p.getModel2().getShortName().equals("gauge")).count());
		for (ConnectorElement connector : elements(ConnectorElement.class).stream().filter(c -> c.getModel().getShortName().startsWith("gauge")).collect(Collectors.toList())) {
			assertTrue(gaugeEnd(connector) instanceof PortElement && endsAt(connector, gaugeEnd(connector).getConnectionPoint(connector))); // routed anew to its single port
		}
		// Ungrouping leaves every port of that component's type with an empty category.
		assertTrue(engine.getComponents().get(1).getType().getPorts().stream().allMatch(p -> "".equals(p.getCategory())));
	}

	@Test
	public void connectsTwoPortsByDragging() {
		Editors.drag(controller, port("sensor", "Out").getPoints(), port("controller", "Speed2").getPoints());
		// Dragging from one port to a compatible one adds an assembly connector, giving four in
		// the model. The message lists the connectors' names.
		assertEquals(4, car.getConnectors().stream().filter(AssemblyConnectorPrototype.class::isInstance).count(), names(car.getConnectors()).toString());
		// Six connector elements: the five shown before plus the new one.
		assertEquals(6, elements(ConnectorElement.class).size());
	}

	@Test
	public void refusesToConnectIncompatiblePorts() {
		Editors.drag(controller, port("sensor", "Out").getPoints(), port("controller", "Pedal").getPoints());
		// Out and Pedal do not match, so the model keeps its five connectors.
		assertEquals(5, car.getConnectors().size());
	}

	@Test
	public void delegatesFreeRequiredPortsWithTheWizard() {
		int ports = car.getPorts().size(), connectors = car.getConnectors().size();
		// The wizard is answered with null and finishes without further input.
		Dialogs.answer(null, () -> Editors.run(controller, "Delegation Connections", "Delegation Connections Creation Wizard From Free Required Ports"));
		assertTrue(car.getConnectors().size() > connectors);
		// Each new delegation connector comes with one new composition port, so both counts grow
		// by the same amount.
		assertEquals(car.getConnectors().size() - connectors, car.getPorts().size() - ports);
	}

	@Test
	public void copiesAndPastesAComponent() {
		Editors.select(controller, element(ComponentElement.class, "diag"));
		Editors.run(controller, "&Copy");
		// With nothing selected, the paste targets the composition itself.
		Editors.select(controller);
		Dialogs.answer(null, () -> Editors.run(controller, "&Paste"));
		assertEquals(5, car.getComponents().size());
		// The original diag stays fourth; the pasted copy is appended fifth.
		assertEquals("diag", names(car.getComponents()).get(3));
	}

	@Test
	public void reroutesAllConnections() {
		Editors.run(controller, "Re route all connections");
		// Rerouting redraws the connectors without adding or removing any.
		assertEquals(5, elements(ConnectorElement.class).size());
	}

	@Test
	public void opensTheSubDiagramsAndTheParent() {
		Editors.select(controller, element(ComponentElement.class, "engine"));
		Editors.run(controller, "Open sub Diagram..");
		// The sub diagram opens as another composition editor whose model is not car, so this
		// waits up to 3 seconds for it.
		assertTrue(Workbench.waitUntil(() -> Editors.active() instanceof CompositionEditor e && e.getDiagram().getModel() != car, 3000));
		controller = Editors.controller(Editors.active());
		// The controller replaced here is used by the next select and run.
		assertEquals("EngineComposition", ((CompositionType) controller.getDiagram().getModel()).getShortName());
		Editors.select(controller);
		Editors.run(controller, "Open Parent Diagram");
		assertTrue(Workbench.waitUntil(() -> ((CompositionEditor) Editors.active()).getDiagram().getModel() == car, 3000));
		controller = Editors.controller(Editors.active());
		Editors.select(controller, element(ComponentElement.class, "controller"));
		Editors.run(controller, "Open sub Diagram..");
		// For the controller prototype, the sub diagram is a different editor, recognised by its
		// site id.
		assertTrue(Workbench.waitUntil(() -> Editors.active().getSite().getId().equals("com.calveria.autosar.diagram.runnableEditor21"), 3000));
	}

	@Test
	public void selectsInTheSoftwareAndSimulinkViews() {
		Editors.run(controller, "Select in Software View");
		// Selecting in the software view makes the explorer the active part.
		assertEquals(Models.SOFTWARE_EXPLORER, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart().getSite().getId());
		Editors.run(controller, "Select in Simulink View");
		// With the composition itself selected, the assertion expects visibility 3.
		assertEquals(3, Editors.action(controller, "Select in Simulink View").getVisibility(), "offered on an element not imported from Simulink");
		Editors.select(controller, element(ComponentElement.class, "controller"));
		Editors.run(controller, "Select in Simulink View");
		IEditorPart simulink = Editors.active();
		assertEquals("com.calveria.gpmodeler.diagrams.editor21", simulink.getSite().getId());
		assertEquals("Car", simulink.getTitle());
		// The Simulink editor reports the selected block through one of its labels.
		assertTrue(Dialogs.all(simulink.getSite().getShell(), Label.class).stream().anyMatch(l -> l.getText().endsWith("System Car/Powertrain, block Car/Powertrain/controller selected")));
	}

	@Test
	public void hidesAndShowsDelegationsAndPortNames() {
		Editors.run(controller, "Hide all Delegation Connections and ports");
		// Hiding delegations hides every InOut element, and showing them makes all of them visible
		// again.
		assertTrue(elements(InOutElement.class).stream().noneMatch(Element::isVisible));
		Editors.run(controller, "Show all Delegation Connections and ports");
		assertTrue(elements(InOutElement.class).stream().allMatch(Element::isVisible));
		Editors.run(controller, "Show all Component Port's name");
		assertTrue(elements(PortElement.class).stream().allMatch(PortElement::isLabelVisible));
		Editors.select(controller, element(ComponentElement.class, "engine"));
		Editors.run(controller, "Hide unrelated elements");
		// Hiding what is unrelated to engine hides diag.
		assertFalse(element(ComponentElement.class, "diag").isVisible());
		Editors.select(controller);
		Editors.run(controller, "Show All");
		assertTrue(element(ComponentElement.class, "diag").isVisible());
	}
}
