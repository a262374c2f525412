/*
 * Drives the AUTOSAR 2.1 topology diagrams through the system explorer's scripts, the diagram's
 * context menus and mouse drags, on the Topology21.arxml model loaded before each test. load keeps
 * the explorer view, the vehicle package and its second element, the system topology. open stores
 * the opened editor's controller in a field that every element helper reads, so it must run first.
 * The helpers let the diagram rebuild and then filter its elements by exact class, so group
 * elements never mix into lists of channels. Tests check both the EMF topology and which elements
 * are visible, in the diagram's order.
 */
package com.calveria.autosar.diagram.tests.topology21;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import org.artop.aal.common.resource.AutosarURIFactory;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.system.topology.CANBus;
import autosar21.system.topology.CommunicationCluster;
import autosar21.system.topology.ECUInstance;
import autosar21.system.topology.FlexrayCluster;
import autosar21.system.topology.Hub;
import autosar21.system.topology.LINSubBus;
import autosar21.system.topology.SystemTopologyType;

import com.calveria.ab.host.ExplorerView;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.topology21.editors.TopologyEditor21;
import com.calveria.autosar.diagram.topology21.editors.TopologyEditorForEcu21;
import com.calveria.autosar.diagram.topology21.element.ConnectorElement;
import com.calveria.autosar.diagram.topology21.element.EcuInstanceElement;
import com.calveria.autosar.diagram.topology21.element.MultiPhysicalChannelElement;
import com.calveria.autosar.diagram.topology21.element.PhysicalChannelElement;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.Workbench;
import com.calveria.commons.treeviewer.IWrapper;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

/** 010: the 2.1 topology diagrams opened from the system explorer and edited through their menus and the mouse. */
public class Topology21Test {
	/**
	 * Kept to read the explorer's selection after Select in System View.
	 */
	private ExplorerView view;
	private ARPackage vehicle;
	private SystemTopologyType topology;
	private DiagramController controller;

	@BeforeEach
	public void load() throws Exception {
		Dialogs.activateWorkbench();
		IProject project = Models.project("topology21/Topology21.arxml");
		view = (ExplorerView) Models.explorer(Models.SYSTEM_EXPLORER);
		// Takes the first resource of the file, then its first root object, and that root's first
		// child as the vehicle package.
		vehicle = (ARPackage) view.resourcesOf(project, project.getFile("Topology21.arxml")).get(0).getContents().get(0).eContents().get(0);
		// The topology is the package's second element; the first one opens the per-ECU editor in
		// the ECU topology tests.
		topology = (SystemTopologyType) vehicle.getElements().get(1);
	}

	@AfterEach
	public void close() {
		// Closes all editors unsaved after every test, so no editor carries over into the next
		// test.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	private void open(Object selected) {
		// The topology and the system open through the same script label; which editor class
		// appears depends on the selected object.
		assertTrue(ScriptRunner.getInstance().run("Open Topology Diagram", new StructuredSelection(selected)), "script not offered");
		// Replaces any earlier controller with that of the editor the script activated.
		controller = Editors.controller(Editors.active());
	}

	/** The diagram's elements of exactly that class (channels without their cluster groups). */
	private <T extends Element> List<T> elements(Class<T> type) {
		// The condition never holds, so the call always waits out its full bound before the
		// elements are read.
		Workbench.waitUntil(() -> false, 100); // the editor rebuilds after a model change in an asyncExec
		return controller.getDiagram().getElements().stream().filter(e -> e.getClass() == type).map(type::cast).collect(Collectors.toList());
	}

	private <T extends Element> T element(Class<T> type, String name) {
		// Searches only elements of exactly that class by short name; orElseThrow fails the test
		// when none matches.
		return elements(type).stream().filter(e -> name.equals(((Identifiable) e.getModel()).getShortName())).findFirst().orElseThrow();
	}

	private List<String> visible(Class<? extends Element> type) {
		// Keeps the diagram's order, so list assertions check the order of the elements as well as
		// their names.
		return names(elements(type).stream().filter(Element::isVisible).map(Element::getModel).collect(Collectors.toList()));
	}

	private static List<String> names(List<?> objects) {
		return objects.stream().map(o -> ((Identifiable) o).getShortName()).collect(Collectors.toList());
	}

	private ECUInstance ecu(String name) {
		// Reads the topology model rather than the diagram, so connectors a drag added are checked
		// where they are stored.
		return (ECUInstance) topology.getTopologyElements().stream().filter(e -> name.equals(e.getShortName())).findFirst().orElseThrow();
	}

	/** Drags a connector with the mouse out of the ECU's lower border (where its "+" handle shows) onto the element. */
	private void drag(Element ecu, Element to) {
		float[] r = ((BoxElement) ecu).getRectangle(), t = ((BoxElement) to).getRectangle();
		// With a rectangle of 0, 0, 100, 40 the drag starts at (25, 40), a quarter of the way
		// along the lower border, and ends at the centre of the target's rectangle.
		Editors.drag(controller, new float[] { (3 * r[0] + r[2]) / 4, r[3] }, new float[] { (t[0] + t[2]) / 2, (t[1] + t[3]) / 2 });
	}

	@Test
	public void opensTheTopologyOfASystemTopology() {
		open(topology);
		assertEquals(TopologyEditor21.class, Editors.active().getClass());
		// Five ECUs and six channels show in the diagram's order, and eight connector elements
		// join them.
		assertEquals(List.of("EngineEcu", "GatewayEcu", "BrakeEcu", "DoorEcu", "SeatEcu"), visible(EcuInstanceElement.class));
		assertEquals(List.of("PtCanChannel", "BodyCanChannel", "FrChannelA", "FrChannelB", "DoorLinChannel", "SeatLinChannel"),
				visible(PhysicalChannelElement.class));
		assertEquals(8, elements(ConnectorElement.class).size());
		// Opening stores the diagram under the topology.diagram extension key, which the remove
		// test then expects to be gone.
		assertTrue(topology.getExtensions().containsKey("topology.diagram"));
	}

	@Test
	public void opensTheEcuTopologyOfASystem() {
		// The package's first element opens the per-ECU editor; it shows only two ECUs and four
		// channels and offers no Create Ecu Instance entry.
		open(vehicle.getElements().get(0));
		assertEquals(TopologyEditorForEcu21.class, Editors.active().getClass());
		assertEquals(List.of("EngineEcu", "GatewayEcu"), visible(EcuInstanceElement.class));
		assertEquals(List.of("PtCanChannel", "BodyCanChannel", "FrChannelA", "DoorLinChannel"), visible(PhysicalChannelElement.class));
		assertFalse(Editors.labels(controller).contains("Create Ecu Instance"));
	}

	@Test
	public void removesTheTopologyDiagram() {
		open(topology);
		// Removing closes the open editor and deletes the extension key.
		assertTrue(ScriptRunner.getInstance().run("Remove Topology Diagram", new StructuredSelection(topology)));
		assertNull(Editors.active());
		assertFalse(topology.getExtensions().containsKey("topology.diagram"));
	}

	@Test
	public void createsEcusClustersHubsAndChannels() {
		open(topology);
		Editors.run(controller, "Create Ecu Instance");
		Editors.run(controller, "Communication Clusters", "Create CAN Bus");
		Editors.run(controller, "Communication Clusters", "Create Flexray Cluster");
		Editors.run(controller, "Communication Clusters", "Create LINSUB Bus");
		Editors.run(controller, "Communication Clusters", "Create Unspecified Connection");
		Editors.run(controller, "Hubs", "Create Hub");
		List<CommunicationCluster> clusters = topology.getCommunicationClusters();
		// The file has five clusters, so the four new ones take indexes 5 to 8; Create Unspecified
		// Connection makes a plain CommunicationCluster, checked by its EClass name.
		assertEquals(9, clusters.size());
		assertTrue(clusters.get(5) instanceof CANBus && clusters.get(6) instanceof FlexrayCluster && clusters.get(7) instanceof LINSubBus);
		assertEquals(CommunicationCluster.class.getSimpleName(), clusters.get(8).eClass().getName());
		// The hub is appended as the last topology element.
		assertTrue(topology.getTopologyElements().get(topology.getTopologyElements().size() - 1) instanceof Hub);
		// The new ECU instance brings the visible ECUs to six.
		assertEquals(6, visible(EcuInstanceElement.class).size());
		// each new cluster comes with a channel named after it, drawn at once
		assertEquals(List.of("CANBus", "FlexrayCluster", "LINSubBus", "CommunicationCluster"), visible(PhysicalChannelElement.class).subList(6, 10));

		// A second channel on the CANBus cluster brings its channels to two and the visible
		// channels to eleven.
		Editors.select(controller, element(PhysicalChannelElement.class, "CANBus"));
		Editors.run(controller, "Create Physical Channel");
		assertEquals(2, clusters.get(5).getPhysicalChannels().size());
		assertEquals(11, visible(PhysicalChannelElement.class).size());
	}

	@Test
	public void connectsEcusThroughPortsAndByDragging() {
		open(topology);
		Editors.select(controller, element(EcuInstanceElement.class, "DoorEcu"));
		Editors.run(controller, "Create CAN Communication Port");
		// The CAN port is added to DoorEcu's first connector, which has one port instance
		// afterwards.
		assertEquals(1, ecu("DoorEcu").getConnectors().get(0).getEcuCommPortInstances().size());

		// Dragging onto the LIN channel adds a LINConnector after the existing CANConnector, puts
		// it into the channel's first segment, and adds a ninth connector element.
		drag(element(EcuInstanceElement.class, "DoorEcu"), element(PhysicalChannelElement.class, "SeatLinChannel"));
		assertEquals(List.of("CANConnector", "LINConnector"), names(ecu("DoorEcu").getConnectors()));
		// Index 4 is the cluster whose first channel is SeatLinChannel in this file.
		CommunicationCluster seatLin = topology.getCommunicationClusters().get(4);
		assertEquals(List.of("LINConnector"), names(seatLin.getPhysicalChannels().get(0).getPhysicalSegments().get(0).getConnectedEcus()));
		assertEquals(9, elements(ConnectorElement.class).size());
	}

	@Test
	public void refusesToConnectAnEcuInstanceWithoutEcu() {
		open(topology);
		String[] message = new String[1];
		// The handler records the dialog's title and message, then closes the shell to dismiss it.
		Dialogs.whenDialog(shell -> {
			message[0] = ((org.eclipse.jface.dialogs.MessageDialog) shell.getData()).getShell().getText() + ": " + Dialogs.message(shell);
			shell.close();
		});
		// SeatEcu has no ECU assigned, so the drag must be refused with a message, and neither the
		// model nor the diagram gains a connector.
		drag(element(EcuInstanceElement.class, "SeatEcu"), element(PhysicalChannelElement.class, "SeatLinChannel"));
		assertTrue(message[0] != null && message[0].contains("No Ecu associated to: SeatEcu"), message[0]);
		assertTrue(ecu("SeatEcu").getConnectors().isEmpty());
		assertEquals(8, elements(ConnectorElement.class).size());
	}

	@Test
	public void hidesAndShowsElements() {
		open(topology);
		// Hiding unconnected elements leaves the three connected ECUs and drops SeatLinChannel;
		// Show All restores five ECUs and six channels.
		Editors.run(controller, "Hide All unconnected elements");
		assertEquals(List.of("EngineEcu", "GatewayEcu", "BrakeEcu"), visible(EcuInstanceElement.class));
		assertFalse(visible(PhysicalChannelElement.class).contains("SeatLinChannel"));
		Editors.run(controller, "Show All");
		assertEquals(5, visible(EcuInstanceElement.class).size());
		assertEquals(6, visible(PhysicalChannelElement.class).size());

		Editors.select(controller, element(EcuInstanceElement.class, "BrakeEcu"));
		// Showing only BrakeEcu keeps the channels it is connected to, in the diagram's order.
		Editors.run(controller, "Show only this Ecu");
		assertEquals(List.of("BrakeEcu"), visible(EcuInstanceElement.class));
		assertEquals(List.of("PtCanChannel", "FrChannelA", "FrChannelB"), visible(PhysicalChannelElement.class));
	}

	@Test
	public void repacksTurnsAndSelectsChannels() {
		open(topology);
		PhysicalChannelElement frA = element(PhysicalChannelElement.class, "FrChannelA");
		Editors.select(controller, frA);
		// Repack groups FrChannelA and FrChannelB into one MultiPhysicalChannelElement and selects
		// it, and both channels are then hidden.
		Editors.run(controller, "Repack");
		MultiPhysicalChannelElement chassis = (MultiPhysicalChannelElement) controller.getSelectedElements().get(0);
		assertTrue(chassis.isVisible());
		assertFalse(visible(PhysicalChannelElement.class).contains("FrChannelA") || visible(PhysicalChannelElement.class).contains("FrChannelB"));
		// Dispack hides the group and shows both channels again.
		Editors.run(controller, "Dispack");
		assertFalse(chassis.isVisible());
		assertTrue(visible(PhysicalChannelElement.class).containsAll(List.of("FrChannelA", "FrChannelB")));

		Editors.select(controller, frA);
		// Set Vertical must leave the channel taller than wide, which its rectangle shows after
		// the change.
		Editors.run(controller, "Set Vertical");
		float[] r = frA.getRectangle();
		assertTrue(r[3] - r[1] > r[2] - r[0], "not vertical");
		Editors.run(controller, "Re route related connections");

		Editors.select(controller, element(EcuInstanceElement.class, "GatewayEcu"));
		// The explorer may hold a wrapper around the model object, so the selection is unwrapped
		// before it is compared with GatewayEcu.
		Editors.run(controller, "Select in System View");
		Object selected = ((IStructuredSelection) view.getViewer().getSelection()).getFirstElement();
		assertEquals(ecu("GatewayEcu"), selected instanceof IWrapper w ? w.getWrapped() : selected);

		// With only the diagram selected, Select all must select as many elements as are visible.
		Editors.select(controller);
		Editors.run(controller, "Select all");
		assertEquals(controller.getDiagram().getElements().stream().filter(Element::isVisible).count(), controller.getSelectedElements().size());
	}

	@Test
	public void renamingAnEcuCarriesItsLayoutAfterTheEcuTopologyCloses() {
		// The ECU topology opens first and the full topology second, so the controller belongs to
		// the full one, whose layout record of GatewayEcu is kept.
		open(vehicle.getElements().get(0));
		IEditorPart ecuTopology = Editors.active();
		open(topology);
		ECUInstance gateway = ecu("GatewayEcu");
		SElement saved = ((ABDiagram) controller.getDiagram()).getSElement(SElement.class, element(EcuInstanceElement.class, "GatewayEcu"));
		ecuTopology.getSite().getPage().closeEditor(ecuTopology, false);
		// After the ECU topology closes, the rename must still reach that record as the new
		// qualified name.
		Models.change(gateway, () -> gateway.setShortName("CentralEcu"));
		assertEquals(List.of(AutosarURIFactory.getAbsoluteQualifiedName(gateway)), saved.getModels());
	}
}
