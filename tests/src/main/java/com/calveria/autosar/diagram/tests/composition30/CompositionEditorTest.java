package com.calveria.autosar.diagram.tests.composition30;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import com.calveria.autosar.diagram.composition30.elements.InOutElement;
import com.calveria.autosar.diagram.composition30.elements.MultiPortElement;
import com.calveria.autosar.diagram.composition30.elements.PortElement;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.Workbench;
import com.calveria.commons.treeviewer.IWrapper;
import com.calveria.swt.diagrams.DiagramController;

/** Jobs 1-7 of 001 (composition diagram 3.x), each started as a user starts it. */
public class CompositionEditorTest {
	private Composition model;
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
		assertEquals(1, Composition.elements(c, InOutElement.class).size());
		assertEquals(2, Composition.elements(c, ConnectorElement.class).size());
	}

	@Test
	public void addsComponentPrototypesFromTheMenuAndByDrop() {
		DiagramController c = model.open("Vehicle");
		Dialogs.answer(null, () -> Editors.run(c, "Create Application Software Component Prototype"));
		assertEquals(4, vehicle.getComponents().size());
		c.getActionExecuter().executeAction(new com.calveria.swt.actions.Action.Stub("Drop") {
			public void run() {
				((CompositionDiagram30) c.getDiagram()).drop(null, model.named("Sensor"), null, 400, 300);
			}
		});
		assertEquals(5, vehicle.getComponents().size());
		Workbench.waitUntil(() -> Composition.elements(c, ComponentElement.class).size() == 5, 2000);
		assertEquals(5, Composition.elements(c, ComponentElement.class).size());
	}

	@Test
	public void createsPortsOnTheCompositionAndOnAComponent() {
		DiagramController c = model.open("Vehicle");
		Dialogs.answer(null, () -> Editors.run(c, "Required Port", "Create Required Port Prototype"));
		assertEquals(2, vehicle.getPorts().size());
		Editors.select(c, Composition.of(c, model.named("sensor")));
		Dialogs.answer(null, () -> Editors.run(c, "Provided Port", "Create Provided Port Prototype"));
		assertEquals(2, ((ComponentPrototype) model.named("sensor")).getType().getPorts().size());
		Workbench.waitUntil(() -> false, 300);
		assertEquals(2, Composition.elements(c, InOutElement.class).size());
		assertEquals(6, Composition.elements(c, PortElement.class).size());
	}

	@Test
	public void showsPortsOfOneCategoryAsOneMultiportUntilUngrouped() {
		DiagramController c = model.open("Dash");
		assertEquals(1, Composition.elements(c, MultiPortElement.class).size());
		assertEquals(2, Composition.elements(c, MultiPortElement.class).get(0).getModel().size());
		assertEquals(0, Composition.elements(c, PortElement.class).size());
		Editors.select(c, Composition.elements(c, MultiPortElement.class).get(0));
		Editors.run(c, "UnGroup");
		Workbench.waitUntil(() -> Composition.elements(c, MultiPortElement.class).isEmpty(), 2000);
		assertEquals(0, Composition.elements(c, MultiPortElement.class).size());
		assertEquals(2, Composition.elements(c, PortElement.class).size());
		assertTrue(((ComponentPrototype) model.named("gauge")).getType().getPorts().stream().allMatch(p -> "".equals(p.getCategory())));
	}

	@Test
	public void connectsPortsByDraggingOneOnAnother() {
		DiagramController c = model.open("Vehicle");
		Editors.drag(c, port(c, "sensor", "speedOut").getPoints(), port(c, "display2", "tempIn").getPoints());
		assertEquals(2, vehicle.getConnectors().size(), "incompatible interfaces");
		Editors.drag(c, port(c, "sensor", "speedOut").getPoints(), port(c, "display2", "speedIn").getPoints());
		assertEquals(3, vehicle.getConnectors().size());
		AssemblyConnectorPrototype made = (AssemblyConnectorPrototype) vehicle.getConnectors().get(2);
		assertSame(model.named("display2"), made.getRequester().getComponentPrototype());
	}

	@Test
	public void connectsPortsWithTheWizard() {
		DiagramController c = model.open("Vehicle");
		Dialogs.answer(null, () -> Editors.run(c, "Assembly Connections", "Assembly Connections Creation Wizard"));
		assertEquals(3, vehicle.getConnectors().size());
		Workbench.waitUntil(() -> false, 300);
		assertEquals(3, Composition.elements(c, ConnectorElement.class).size());
	}

	@Test
	public void delegatesFreePortsWithTheWizardsAndReroutes() {
		DiagramController c = model.open("Vehicle");
		Dialogs.answer(null, () -> Editors.run(c, "Delegation Connections", "Delegation Connections Creation Wizard From Free Required Ports"));
		assertEquals(5, vehicle.getConnectors().size());
		assertEquals(4, vehicle.getPorts().size());
		Dialogs.answer(null, () -> Editors.run(c, "Delegation Connections", "Delegation Connections Creation Wizard From Free Provided Ports"));
		Dialogs.answer(null, () -> Editors.run(c, "Delegation Connections", "Delegation Connections Creation Wizard"));
		assertEquals(8, vehicle.getConnectors().size());
		assertTrue(vehicle.getConnectors().subList(2, 8).stream().allMatch(DelegationConnectorPrototype.class::isInstance));
		Editors.run(c, "Re route all connections");
		assertEquals(8, Composition.elements(c, ConnectorElement.class).size());
	}

	@Test
	public void navigatesToSubAndParentDiagrams() {
		DiagramController car = model.open("Car");
		Editors.select(car, Composition.of(car, model.named("vehicle")));
		Editors.run(car, "Open sub Diagram..");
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
		assertSame(model.named("sensor"), ((IWrapper) view.getViewer().getStructuredSelection().getFirstElement()).getWrapped());
	}

	@Test
	public void showsAndHidesDelegationsAndUnrelatedElements() {
		DiagramController c = model.open("Vehicle");
		ConnectorElement delegation = (ConnectorElement) Composition.of(c, model.named("speedDeleg"));
		Editors.run(c, "Hide all Delegation Connections and ports");
		assertFalse(delegation.isVisible());
		Editors.run(c, "Show all Delegation Connections and ports");
		assertTrue(Composition.of(c, model.named("speedDeleg")).isVisible());
		Editors.select(c, Composition.of(c, model.named("display2")));
		Editors.run(c, "Hide unrelated elements");
		assertFalse(Composition.of(c, model.named("sensor")).isVisible());
		Editors.select(c);
		Editors.run(c, "Show All");
		assertTrue(Composition.of(c, model.named("sensor")).isVisible());
	}
}
