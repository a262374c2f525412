/*
 * Each test builds a fresh Composition fixture and opens one composition's diagram through it. It
 * starts editor actions, drags and wizards as a user does, through the Editors and Dialogs
 * helpers. It then checks both the model (components, ports, connectors of the CompositionType)
 * and the diagram elements that show them. Model changes are visible at once, while the diagram
 * catches up later, so several tests wait before counting diagram elements. Closing every editor
 * without saving after each test keeps one test's editor from serving the next.
 */
package com.calveria.autosar.diagram.tests.composition30;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.AssemblyConnectorPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.composition.DelegationConnectorPrototype;

import com.calveria.ab.host.ExplorerView;
import com.calveria.autosar.diagram.composition30.editor.CompositionDiagram30;
import com.calveria.autosar.diagram.composition30.editor.CompositionEditor;
import com.calveria.autosar.diagram.composition30.elements.ComponentElement;
import com.calveria.autosar.diagram.composition30.elements.ConnectorElement;
import com.calveria.autosar.diagram.composition30.elements.ConnectorPointElement;
import com.calveria.autosar.diagram.composition30.elements.InOutElement;
import com.calveria.autosar.diagram.composition30.elements.MultiPortElement;
import com.calveria.autosar.diagram.composition30.elements.PortElement;
import com.calveria.autosar.diagram.composition30.elements.SubPortElement;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.Workbench;
import com.calveria.commons.treeviewer.IWrapper;
import com.calveria.swt.diagrams.DiagramController;

/** The jobs of 001 (composition diagram 3.x), each started as a user starts it. */
public class CompositionEditorTest {
	/**
	 * Fixture of the test model, rebuilt before each test and used to look up elements by short
	 * name.
	 */
	private Composition model;
	/**
	 * The Vehicle composition, whose components, ports and connectors most assertions count.
	 */
	private CompositionType vehicle;

	@BeforeEach
	public void open() throws Exception {
		model = new Composition();
		vehicle = model.named("Vehicle");
	}

	@AfterEach
	public void close() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	/**
	 * Finds the component's diagram element through Composition.of, then the port element whose
	 * model has the given short name. orElseThrow fails the test when no such port is shown.
	 */
	private PortElement port(DiagramController c, String component, String port) {
		ComponentElement ce = (ComponentElement) Composition.of(c, model.named(component));
		return ce.getPortElements().stream().filter(p -> port.equals(p.getModel().getShortName())).findFirst().orElseThrow();
	}

	@Test
	public void opensTheDiagramOfTheComposition() {
		DiagramController c = model.open("Vehicle");
		assertTrue(Editors.active() instanceof CompositionEditor);
		assertEquals(3, Composition.elements(c, ComponentElement.class).size());
		assertEquals(5, Composition.elements(c, PortElement.class).size());
		// InOutElement stands for the composition's own ports: the port-creation test adds one
		// required port to the composition and then expects both vehicle.getPorts() and this count
		// to be 2.
		assertEquals(1, Composition.elements(c, InOutElement.class).size());
		assertEquals(2, Composition.elements(c, ConnectorElement.class).size());
	}

	@Test
	public void addsComponentPrototypesFromTheMenuAndByDrop() {
		DiagramController c = model.open("Vehicle");
		// The creation dialog is answered through Dialogs.answer, so the menu action runs without
		// a user.
		Dialogs.answer(null, () -> Editors.run(c, "Create Application Software Component Prototype"));
		assertEquals(4, vehicle.getComponents().size());
		// The drop is run as an action through the controller's executer, the same way the
		// editor's actions are executed.
		c.getActionExecuter().executeAction(new com.calveria.swt.actions.Action.Stub("Drop") {
			public void run() {
				((CompositionDiagram30) c.getDiagram()).drop(null, model.named("Sensor"), null, 400, 300);
			}
		});
		// The model already holds the fifth component, but its diagram element may appear later,
		// so the next line waits up to 2000 ms.
		assertEquals(5, vehicle.getComponents().size());
		Workbench.waitUntil(() -> Composition.elements(c, ComponentElement.class).size() == 5, 2000);
		assertEquals(5, Composition.elements(c, ComponentElement.class).size());
	}

	@Test
	public void createsPortsOnTheCompositionAndOnAComponent() {
		DiagramController c = model.open("Vehicle");
		// The first label is the sub-menu and the second is its entry.
		Dialogs.answer(null, () -> Editors.run(c, "Required Port", "Create Required Port Prototype"));
		assertEquals(2, vehicle.getPorts().size());
		// Selecting the sensor makes the next port creation go to that component and not to the
		// composition.
		Editors.select(c, Composition.of(c, model.named("sensor")));
		Dialogs.answer(null, () -> Editors.run(c, "Provided Port", "Create Provided Port Prototype"));
		assertEquals(2, ((ComponentPrototype) model.named("sensor")).getType().getPorts().size());
		// The condition is never true, so this simply waits 300 ms for the diagram to refresh.
		Workbench.waitUntil(() -> false, 300);
		assertEquals(2, Composition.elements(c, InOutElement.class).size());
		// Five ports were shown before, and the one new provided port on the sensor makes six. The
		// composition's new port is counted among the InOutElements instead (1 + 1 = 2).
		assertEquals(6, Composition.elements(c, PortElement.class).size());
	}

	/** The end of the connector at the gauge's grouped port (the requester of an assembly, the inner port of a delegation). */
	private static ConnectorPointElement gaugeEnd(ConnectorElement connector) {
		return connector.getModel() instanceof DelegationConnectorPrototype ? connector.getSourcePoint() : connector.getTargetPoint();
	}

	/** Whether the connector's route ends within a port's half size of the point of that end. */
	private static boolean endsAt(ConnectorElement connector, float[] point) {
		float[] route = connector.getPoints();
		// The route is a flat x,y array. A delegation's gauge end is its first point (index 0),
		// and an assembly's is its last pair. For example, a three-point route has length 6, so
		// the end x is at index 4.
		int end = connector.getModel() instanceof DelegationConnectorPrototype ? 0 : route.length - 2;
		return Math.abs(route[end] - point[0]) <= 8 && Math.abs(route[end + 1] - point[1]) <= 8;
	}

	/** Whether the segment at the gauge's end of the route starts outside the gauge's rectangle, border included. */
	private static boolean comesFromOutside(ConnectorElement connector, float[] gauge) {
		float[] route = connector.getPoints();
		// Takes the neighbour of the gauge end: the second point for a delegation, or the
		// second-to-last pair for an assembly (index 2 when the length is 6).
		int next = connector.getModel() instanceof DelegationConnectorPrototype ? 2 : route.length - 4;
		return route[next] < gauge[0] || route[next] > gauge[2] || route[next + 1] < gauge[1] || route[next + 1] > gauge[3];
	}

	@Test
	public void showsPortsOfOneCategoryAsOneMultiportWithTheirConnectorsUntilUngrouped() {
		// In Dash, two of the gauge's ports share a category and are shown as one multiport. The
		// single PortElement left is the sensor's.
		DiagramController c = model.open("Dash");
		assertEquals(1, Composition.elements(c, MultiPortElement.class).size());
		assertEquals(2, Composition.elements(c, MultiPortElement.class).get(0).getModel().size());
		assertEquals(1, Composition.elements(c, PortElement.class).size()); // the sensor's
		// Cloned so that the drag target does not change along with the element's own points
		// array.
		float[] to = Composition.elements(c, MultiPortElement.class).get(0).getPoints().clone();
		to[1] += 30;
		Editors.drag(c, Composition.elements(c, MultiPortElement.class).get(0).getPoints(), to);
		MultiPortElement multiPort = Composition.elements(c, MultiPortElement.class).get(0);
		// After the 30 px drag, the multiport's y must be the target within 1.
		assertEquals(to[1], multiPort.getPoints()[1], 1);
		List<ConnectorElement> connectors = Composition.elements(c, ConnectorElement.class);
		assertEquals(2, connectors.size());
		// The rectangle is [x1, y1, x2, y2]. The same array is read again after the gauge is
		// dragged, and the assertions at the end expect it to show the new position.
		float[] gauge = ((ComponentElement) Composition.of(c, model.named("gauge"))).getRectangle();
		for (ConnectorElement connector : connectors) {
			// While grouped, each connector's gauge end is the multiport itself, whichever kind of
			// connector it is.
			assertSame(multiPort, gaugeEnd(connector));
			assertTrue(multiPort.getConnectionsElements().contains(connector) && endsAt(connector, multiPort.getPoints()) && comesFromOutside(connector, gauge));
		}
		Editors.select(c, multiPort);
		// Open expands the multiport into its sub ports, and running it a second time collapses
		// them again.
		Editors.run(c, "Open");
		List<SubPortElement> subPorts = Composition.elements(c, SubPortElement.class);
		assertEquals(2, subPorts.size());
		// The two sub ports are stacked 16 apart vertically.
		assertEquals(16, subPorts.get(1).getPoints()[1] - subPorts.get(0).getPoints()[1]);
		for (ConnectorElement connector : connectors) {
			// After expansion, each connector's gauge end is a sub port, and that sub port must
			// show the model port the connector really joins.
			PortElement subPort = (PortElement) gaugeEnd(connector);
			assertTrue(subPorts.contains(subPort) && endsAt(connector, subPort.getPoints()));
			// The model port is the inner port for a delegation and the requester's port for an
			// assembly, matching the end that gaugeEnd picks.
			Object port = connector.getModel() instanceof DelegationConnectorPrototype ? ((DelegationConnectorPrototype) connector.getModel()).getInnerPort().getPortPrototype()
					: ((AssemblyConnectorPrototype) connector.getModel()).getRequester().getRPortPrototype();
			assertSame(port, subPort.getModel());
		}
		Editors.select(c, multiPort);
		Editors.run(c, "Open");
		assertTrue(Composition.elements(c, SubPortElement.class).isEmpty());
		assertTrue(connectors.stream().allMatch(connector -> gaugeEnd(connector) == multiPort && endsAt(connector, multiPort.getPoints()) && comesFromOutside(connector, gauge)));
		// Copies keep the positions from before the drag, because the live arrays change with the
		// move.
		float[] multiPortWas = multiPort.getPoints().clone(), gaugeWas = gauge.clone();
		// The press lands 50 px inside the gauge's top-left corner and drags it 40 px down.
		Editors.drag(c, new float[] { gauge[0] + 50, gauge[1] + 50 }, new float[] { gauge[0] + 50, gauge[1] + 90 });
		// The multiport must move by the same y difference as the gauge, within 1.
		assertEquals(gauge[1] - gaugeWas[1], multiPort.getPoints()[1] - multiPortWas[1], 1); // the multiport follows its component
		assertTrue(gauge[1] > gaugeWas[1] && connectors.stream().allMatch(connector -> endsAt(connector, multiPort.getPoints()) && comesFromOutside(connector, gauge)));
		Editors.select(c, multiPort);
		Editors.run(c, "UnGroup");
		// UnGroup takes effect later in the diagram, so the test waits up to 2000 ms for the
		// multiport to disappear.
		Workbench.waitUntil(() -> Composition.elements(c, MultiPortElement.class).isEmpty(), 2000);
		assertEquals(0, Composition.elements(c, MultiPortElement.class).size());
		// One port for the sensor plus the gauge's two single ports makes 3.
		assertEquals(3, Composition.elements(c, PortElement.class).size());
		for (ConnectorElement connector : Composition.elements(c, ConnectorElement.class)) { // routed anew to their single ports
			assertTrue(gaugeEnd(connector) instanceof PortElement && endsAt(connector, gaugeEnd(connector).getConnectionPoint(connector)));
		}
		// Ungrouping also changes the model: the gauge's ports no longer share a category.
		assertTrue(((ComponentPrototype) model.named("gauge")).getType().getPorts().stream().allMatch(p -> "".equals(p.getCategory())));
	}

	@Test
	public void connectsPortsByDraggingOneOnAnother() {
		DiagramController c = model.open("Vehicle");
		// speedOut and tempIn have incompatible interfaces, so the drop must leave the two
		// existing connectors alone.
		Editors.drag(c, port(c, "sensor", "speedOut").getPoints(), port(c, "display2", "tempIn").getPoints());
		assertEquals(2, vehicle.getConnectors().size(), "incompatible interfaces");
		Editors.drag(c, port(c, "sensor", "speedOut").getPoints(), port(c, "display2", "speedIn").getPoints());
		assertEquals(3, vehicle.getConnectors().size());
		// The new connector is appended after the two existing ones. Its requester is display2,
		// the component owning the required port it was dropped on.
		AssemblyConnectorPrototype made = (AssemblyConnectorPrototype) vehicle.getConnectors().get(2);
		assertSame(model.named("display2"), made.getRequester().getComponentPrototype());
	}

	@Test
	public void connectsPortsWithTheWizard() {
		DiagramController c = model.open("Vehicle");
		// The wizard run here adds exactly one assembly connector (2 → 3), and the diagram shows
		// it after the wait.
		Dialogs.answer(null, () -> Editors.run(c, "Assembly Connections", "Assembly Connections Creation Wizard"));
		assertEquals(3, vehicle.getConnectors().size());
		Workbench.waitUntil(() -> false, 300);
		assertEquals(3, Composition.elements(c, ConnectorElement.class).size());
	}

	@Test
	public void delegatesFreePortsWithTheWizardsAndReroutes() {
		DiagramController c = model.open("Vehicle");
		// Going from 2 to 5 connectors and from 1 to 4 composition ports, this wizard adds three
		// delegations, each with a new composition port.
		Dialogs.answer(null, () -> Editors.run(c, "Delegation Connections", "Delegation Connections Creation Wizard From Free Required Ports"));
		assertEquals(5, vehicle.getConnectors().size());
		assertEquals(4, vehicle.getPorts().size());
		Dialogs.answer(null, () -> Editors.run(c, "Delegation Connections", "Delegation Connections Creation Wizard From Free Provided Ports"));
		Dialogs.answer(null, () -> Editors.run(c, "Delegation Connections", "Delegation Connections Creation Wizard"));
		assertEquals(8, vehicle.getConnectors().size());
		// Every connector after the first two, which were there from the start, must be a
		// delegation.
		assertTrue(vehicle.getConnectors().subList(2, 8).stream().allMatch(DelegationConnectorPrototype.class::isInstance));
		// Rerouting must keep one diagram element for each of the 8 connectors.
		Editors.run(c, "Re route all connections");
		assertEquals(8, Composition.elements(c, ConnectorElement.class).size());
	}

	@Test
	public void navigatesToSubAndParentDiagrams() {
		DiagramController car = model.open("Car");
		// Car holds a component prototype named vehicle, whose sub diagram is Vehicle's.
		Editors.select(car, Composition.of(car, model.named("vehicle")));
		Editors.run(car, "Open sub Diagram..");
		// The active editor must now be the one showing the Vehicle composition.
		assertSame(vehicle, Editors.controller(Editors.active()).getDiagram().getModel());
		Editors.run(Editors.controller(Editors.active()), "Open Parent Diagram");
		assertSame(model.named("Car"), Editors.controller(Editors.active()).getDiagram().getModel());
	}

	@Test
	public void selectsTheComponentInTheSoftwareView() throws Exception {
		DiagramController c = model.open("Vehicle");
		Editors.select(c, Composition.of(c, model.named("sensor")));
		Editors.run(c, "Select in Software View");
		ExplorerView view = (ExplorerView) Models.explorer(Models.SOFTWARE_EXPLORER);
		// The explorer's selection holds wrapper objects, so the wrapped model object is compared.
		assertSame(model.named("sensor"), ((IWrapper) view.getViewer().getStructuredSelection().getFirstElement()).getWrapped());
	}

	@Test
	public void showsAndHidesDelegationsAndUnrelatedElements() {
		DiagramController c = model.open("Vehicle");
		// The element is fetched before hiding, and the diagram is looked up again after showing.
		ConnectorElement delegation = (ConnectorElement) Composition.of(c, model.named("speedDeleg"));
		Editors.run(c, "Hide all Delegation Connections and ports");
		assertFalse(delegation.isVisible());
		Editors.run(c, "Show all Delegation Connections and ports");
		assertTrue(Composition.of(c, model.named("speedDeleg")).isVisible());
		Editors.select(c, Composition.of(c, model.named("display2")));
		// Hiding works relative to the selected display2.
		Editors.run(c, "Hide unrelated elements");
		assertFalse(Composition.of(c, model.named("sensor")).isVisible());
		// Selecting nothing clears the selection, so Show All applies to the whole diagram.
		Editors.select(c);
		Editors.run(c, "Show All");
		assertTrue(Composition.of(c, model.named("sensor")).isVisible());
	}
}
