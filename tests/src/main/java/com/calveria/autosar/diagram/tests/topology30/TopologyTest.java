/*
 * Drives the AUTOSAR 3.x topology diagram of a package's Topology category and the per-ECU diagram
 * of a system, on Topology3x.arxml loaded before each test. setUp snapshots every object of the
 * file into model, and find looks names up in that snapshot, so objects created later are reached
 * through their owners instead. The category diagram opens from a selection built by hand out of
 * item providers, the system diagram from the logical mapping explorer, and both helpers return
 * the editor's controller. Tests then work through menus, drags, dialog answers, preferences and a
 * simulation bridge, and check the model, the diagram and the saved file.
 */
package com.calveria.autosar.diagram.tests.topology30;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.artop.ecl.emf.workspace.saving.ModelSaveManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.system.fibex.fibex4can.cantopology.CanCommunicationController;
import autosar3x.system.fibex.fibex4flexray.flexraytopology.FlexrayCommunicationController;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationConnector;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.swmapping.SwcToEcuMapping;

import com.calveria.ab.aat30.ui.mainBrowser.system.ARPackageSystemTopologyCategory;
import com.calveria.ab.common30.ui.extendedapi.system.System_ExtendedApi;
import com.calveria.ab.host.ExplorerView;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.Workbench;
import com.calveria.autosar.diagram.topology30.editors.TopologyDiagramForEcu30;
import com.calveria.autosar.diagram.topology30.editors.TopologyEditor30;
import com.calveria.autosar.diagram.topology30.element.ConnectorElement;
import com.calveria.autosar.diagram.topology30.element.EcuInstanceElement;
import com.calveria.autosar.diagram.topology30.element.MultiConnectorElement;
import com.calveria.autosar.diagram.topology30.element.PhysicalChannelElement;
import com.calveria.autosar.diagram.topology30.internal.Activator;
import com.calveria.autosar.diagram.topology30.preferences.PreferenceConstants;
import com.calveria.autosar.diagram.topology30.simulation.ISimulationBridge;
import com.calveria.commons.treeviewer.DelegateItemProvider;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.emf.extras.treeviewer.ContextItemProvider;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Polyline;

/** Jobs of 011: the topology diagram 3.x of a package's "Topology" category, and the per-ECU diagram of a System. */
public class TopologyTest {
	/**
	 * One name serves as the path of the test data, the workspace file and the explorer label.
	 */
	private static final String FILE = "Topology3x.arxml";
	private IProject project;
	/**
	 * Holds every object of the file's first resource as it stood at setUp, in tree order; objects
	 * added during a test are missing from it.
	 */
	private List<EObject> model;

	@BeforeEach
	public void setUp() throws Exception {
		project = Models.project("topology30/" + FILE);
		ExplorerView view = (ExplorerView) Models.explorer(Models.SYSTEM_EXPLORER);
		model = new ArrayList<>();
		// getAllContents walks the whole containment tree, so find reaches nested objects such as
		// mappings and channels as well as packages.
		view.resourcesOf(project, file()).get(0).getAllContents().forEachRemaining(model::add);
	}

	@AfterEach
	public void tearDown() {
		Dialogs.activateWorkbench();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	private IFile file() {
		return project.getFile(FILE);
	}

	@SuppressWarnings("unchecked")
	private <T> T find(String name) {
		// Returns the first identifiable with that short name in tree order, so a duplicate name
		// later in the file is never returned, and no match throws; the unchecked cast fails at
		// the caller's assignment if the class is wrong.
		return (T) model.stream().filter(o -> o instanceof Identifiable && name.equals(((Identifiable) o).getShortName())).findFirst().orElseThrow();
	}

	/** The script on the package's "Topology" category in the system explorer, as the explorer's menu runs it. */
	private boolean runOnTopologyCategory(String label) throws Exception {
		Models.explorer(Models.SYSTEM_EXPLORER);
		ARPackage pkg = find("Network");
		// Chains the project, file, package and Topology category items as parents, and the
		// ARPackageSystemTopologyCategory marks the last item as the Topology category.
		Object fileItem = new DelegateItemProvider(new DelegateItemProvider(null, project, project.getName()), file(), FILE);
		ContextItemProvider pkgItem = new ContextItemProvider(fileItem, pkg, "Network", null);
		// Returns whether the script was offered for that category selection.
		return ScriptRunner.getInstance().run(label, new StructuredSelection(new ContextItemProvider(pkgItem, pkg, "Topology",
				new ARPackageSystemTopologyCategory())));
	}

	private DiagramController openTopology() throws Exception {
		assertTrue(runOnTopologyCategory("Open Topology Diagram"), "script not offered");
		return Editors.controller(Editors.active());
	}

	private DiagramController openEcuTopology() throws Exception {
		// The system diagram's script runs with the logical mapping explorer shown and on the
		// System object itself.
		Models.explorer("com.calveria.ab.aat.project.ui.mapping.logical");
		assertTrue(ScriptRunner.getInstance().run("Open Topology Diagram", new StructuredSelection((Object) find("VehicleSystem"))));
		return Editors.controller(Editors.active());
	}

	private static <T extends Element> List<T> shown(DiagramController c, Class<T> type) {
		// Only elements of exactly that class that are visible count, so group elements and hidden
		// ones stay out.
		return c.getDiagram().getElements().stream().filter(e -> type == e.getClass() && e.isVisible()).map(type::cast).collect(Collectors.toList());
	}

	private static Element element(DiagramController c, Object model) {
		// Connector elements are skipped, so only a box element showing the object is returned;
		// orElseThrow fails when none exists.
		return c.getDiagram().getElements().stream().filter(e -> e.getModel() == model && !(e instanceof ConnectorElement)).findFirst().orElseThrow();
	}

	private static List<String> names(List<? extends Element> elements) {
		// The names are sorted, so assertions on them ignore the diagram's order.
		return elements.stream().map(e -> ((Identifiable) e.getModel()).getShortName()).sorted().collect(Collectors.toList());
	}

	/** Answers the next dialog: picks the rows labelled so and presses OK (no rows: Cancel). */
	private static void pick(String... rows) {
		Dialogs.answer(shell -> {
			Dialogs.pick(shell, rows);
			return rows.length == 0 ? "Cancel" : "OK";
		});
	}

	@Test
	public void opensTheTopologyDiagramOfThePackage() throws Exception {
		DiagramController c = openTopology();
		assertTrue(Editors.active() instanceof TopologyEditor30);
		// Three channels and five ECUs show, with seven connectors between them.
		assertEquals(List.of("Body_LIN", "FR_A", "PT_CAN"), names(shown(c, PhysicalChannelElement.class)));
		assertEquals(List.of("BodyECU", "BrakeECU", "EngineECU", "GatewayECU", "SpareECU"), names(shown(c, EcuInstanceElement.class)));
		assertEquals(7, shown(c, ConnectorElement.class).size());
	}

	@Test
	public void savesTheLayoutAndRemovesTheDiagram() throws Exception {
		openTopology();
		ARPackage pkg = find("Network");
		assertTrue(pkg.getExtensions().containsKey("topology.diagram"));
		// Saving the editor writes the diagram key into the file.
		Editors.active().doSave(null);
		assertTrue(Models.saved(file()).contains("topology.diagram"));
		assertTrue(runOnTopologyCategory("Remove Topology Diagram"));
		assertNull(Editors.active());
		// The editor is closed by the remove script, so the resource is saved through the save
		// manager, and the key must then be gone from the file.
		ModelSaveManager.INSTANCE.saveModel(pkg.eResource(), false, null);
		assertFalse(Models.saved(file()).contains("topology.diagram"));
	}

	@Test
	public void createsEcuInstancesAndChannels() throws Exception {
		DiagramController c = openTopology();
		Editors.run(c, "Create Ecu Instance");
		// The new ECU instance brings the shown ECUs to six.
		assertEquals(6, shown(c, EcuInstanceElement.class).size());
		// a new cluster comes with a channel named after it, drawn at once
		Editors.run(c, "Create Can Clusters");
		assertEquals(List.of("Body_LIN", "CanCluster", "FR_A", "PT_CAN"), names(shown(c, PhysicalChannelElement.class)));
		CommunicationCluster fr = find("ChassisFR");
		// Selecting FR_A adds a channel to its cluster ChassisFR, giving it two and bringing the
		// shown channels to five.
		Editors.select(c, element(c, find("FR_A")));
		Editors.run(c, "Create Physical Channel");
		assertEquals(2, fr.getPhysicalChannels().size());
		assertEquals(5, shown(c, PhysicalChannelElement.class).size());
		// a FlexRay cluster has at most two channels, a CAN cluster one
		assertEquals(3, Editors.action(c, "Create Physical Channel").getVisibility());
		Editors.select(c, element(c, find("PT_CAN")));
		assertFalse(Editors.labels(c).contains("Create Physical Channel"));
	}

	@Test
	public void connectsAnEcuToAChannel() throws Exception {
		DiagramController c = openTopology();
		EcuInstance spare = find("SpareECU");
		Editors.select(c, element(c, spare));
		// Answering with no rows presses Cancel, so SpareECU stays without connectors.
		pick();
		Editors.run(c, "Connect To Physical Channel");
		assertTrue(spare.getConnectors().isEmpty());
		// Picking FR_A creates a connector on that channel with a FlexRay controller, and an
		// eighth connector element.
		pick("FR_A");
		Editors.run(c, "Connect To Physical Channel");
		assertEquals(find("FR_A"), spare.getConnectors().get(0).getChannel());
		assertTrue(spare.getConnectors().get(0).getCommController() instanceof FlexrayCommunicationController);
		assertEquals(8, shown(c, ConnectorElement.class).size());
		// a connector dragged out of the (unselected) ECU's border onto a channel ("Create Connector, Controller")
		Editors.select(c);
		float[] r = ((EcuInstanceElement) element(c, spare)).getRectangle(), t = ((PhysicalChannelElement) element(c, find("PT_CAN"))).getRectangle();
		// The drag runs from a quarter of the way along SpareECU's lower border to PT_CAN's
		// centre; for a rectangle 0, 0, 100, 40 it starts at (25, 40).
		Editors.drag(c, new float[] { (3 * r[0] + r[2]) / 4, r[3] }, new float[] { (t[0] + t[2]) / 2, (t[1] + t[3]) / 2 });
		// The dragged connector is SpareECU's second; it joins PT_CAN through a CAN controller
		// owned by SpareECU and brings the connector elements to nine.
		CommunicationConnector dragged = spare.getConnectors().get(1);
		assertEquals(find("PT_CAN"), dragged.getChannel());
		assertTrue(dragged.getCommController() instanceof CanCommunicationController);
		assertEquals(spare, dragged.getCommController().eContainer());
		assertEquals(9, shown(c, ConnectorElement.class).size());
	}

	@Test
	public void movesAConnectedEcuWithItsConnectors() throws Exception {
		DiagramController c = openTopology();
		EcuInstanceElement ecu = (EcuInstanceElement) element(c, find("EngineECU"));
		// Cloned because the rectangle is read again after the drag, and the old corners are
		// needed for the comparison.
		float[] r = ecu.getRectangle().clone();
		Editors.select(c, ecu);
		// Drags from the centre of the selected ECU by (60, 40), so its left edge must move by 60
		// within 1.
		Editors.drag(c, new float[] { (r[0] + r[2]) / 2, (r[1] + r[3]) / 2 }, new float[] { (r[0] + r[2]) / 2 + 60, (r[1] + r[3]) / 2 + 40 });
		float[] moved = ecu.getRectangle();
		assertEquals(r[0] + 60, moved[0], 1);
		assertTrue(ecu.getConnectionsElements().stream().anyMatch(MultiConnectorElement.class::isInstance));
		for (ConnectorElement connector : ecu.getConnectionsElements()) { // each still ends on the ECU's border
			// The last point is projected onto the moved rectangle in place and compared with a
			// fresh copy of the same point; a squared distance under 1 means the end already lay
			// on the border.
			float[] p = connector.getPolyline(), end = Polyline.getPoint(p, Polyline.numPoints(p) - 1);
			Geometry.projectPointOnRectangle(end, moved);
			assertTrue(Geometry.distanceSquared(end, Polyline.getPoint(p, Polyline.numPoints(p) - 1)) < 1, connector.toString());
		}
		Editors.select(c);
		// With only the diagram selected, the new ECU appears both in the diagram and as a sixth
		// EcuInstance in the Network package.
		Editors.run(c, "Create Ecu Instance");
		assertEquals(6, shown(c, EcuInstanceElement.class).size());
		assertEquals(6, this.<ARPackage>find("Network").getElements().stream().filter(EcuInstance.class::isInstance).count());
	}

	@Test
	public void hidesAndShowsElements() throws Exception {
		DiagramController c = openTopology();
		// Hiding unconnected elements drops SpareECU, and Show All brings back all five ECUs.
		Editors.run(c, "Hide All unconnected elements");
		assertFalse(names(shown(c, EcuInstanceElement.class)).contains("SpareECU"));
		Editors.run(c, "Show All");
		assertEquals(5, shown(c, EcuInstanceElement.class).size());
		Editors.select(c, element(c, find("BodyECU")));
		// Showing only BodyECU leaves just the LIN channel it is connected to.
		Editors.run(c, "Show only this Ecu");
		assertEquals(List.of("BodyECU"), names(shown(c, EcuInstanceElement.class)));
		assertEquals(List.of("Body_LIN"), names(shown(c, PhysicalChannelElement.class)));
	}

	@Test
	public void canDbExportAndImportNeedALicence() throws Exception {
		DiagramController c = openTopology();
		List<String> messages = new ArrayList<>();
		for (String entry : List.of("Export", "Import")) {
			// A new answer is registered before each entry, so each of the two dialogs is answered
			// OK and its message is recorded in order.
			Dialogs.answer(shell -> {
				messages.add(Dialogs.message(shell));
				return "OK";
			});
			Editors.run(c, "CanDB", entry);
		}
		assertEquals(List.of("No license for this feature!", "No license for this feature!"), messages);
	}

	@Test
	public void opensTheEcuDiagramOfASystemAndUpdatesItsMapping() throws Exception {
		DiagramController c = openEcuTopology();
		// The system opens an editor whose diagram is a TopologyDiagramForEcu30 showing three of
		// the five ECUs.
		assertTrue(c.getDiagram() instanceof TopologyDiagramForEcu30);
		assertEquals(List.of("BrakeECU", "EngineECU", "GatewayECU"), names(shown(c, EcuInstanceElement.class)));
		assertTrue(Editors.labels(c).contains("Map Ecu Instances, Connectors and Controllers"));
		EObject system = find("VehicleSystem");
		// BodyECU gains a software component to ECU mapping only once the mapping environment is
		// updated.
		assertNull(System_ExtendedApi.getSwcToEcuMapping(system, find("BodyECU")));
		Editors.run(c, "Update System Mapping Environment");
		assertNotNull(System_ExtendedApi.getSwcToEcuMapping(system, find("BodyECU")));
		// Keeping two clusters removes BodyLIN from the system's FIBEX elements; the diagram
		// redraws later, so the test waits until two channels show before it checks their names.
		pick("PowertrainCAN", "ChassisFR");
		Editors.run(c, "Add/Remove Communication Clusters");
		assertFalse(((autosar3x.system.System) system).getFibexElements().contains(find("BodyLIN")));
		Workbench.waitUntil(() -> shown(c, PhysicalChannelElement.class).size() == 2, 2000);
		assertEquals(List.of("FR_A", "PT_CAN"), names(shown(c, PhysicalChannelElement.class)));
		Editors.select(c, element(c, find("EngineECU")));
		// Picking only brake for EngineECU leaves brake as the sole component prototype in
		// Engine_SwMapping.
		pick("brake");
		Editors.run(c, "Insert - Edit Component Prototypes");
		assertEquals(List.of("brake"), this.<SwcToEcuMapping>find("Engine_SwMapping").getComponents().stream().map(m -> m.getTargetComponentPrototype().getShortName()).toList());
		// engine, mapped no more, loses its implementation mapping
		Editors.select(c);
		Editors.run(c, "Remove unused Implementation Mappings");
		// With only the diagram selected, BrakeImpl is the only implementation mapping left.
		assertEquals(List.of("BrakeImpl"), ((autosar3x.system.System) system).getMapping().getSwImplMappings().stream().map(Identifiable::getShortName).toList());
	}

	@Test
	public void aSimulationReplacesTheMenuAndForbidsMoves() throws Exception {
		DiagramController c = openTopology();
		Action stop = new Action.Stub("Stop simulation");
		// The bridge answers getSimulationActions with the single stub action and null for every
		// other call; while it is set, that action is the whole context menu.
		c.setData(ISimulationBridge.class, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISimulationBridge.class },
				(proxy, method, args) -> method.getName().equals("getSimulationActions") ? List.of(stop) : null));
		assertEquals(List.of("Stop simulation"), Editors.labels(c));
		EcuInstanceElement ecu = (EcuInstanceElement) element(c, find("EngineECU"));
		float[] before = ecu.getRectangle().clone();
		// A move of the ECU while the bridge is set must leave its rectangle as it was.
		ecu.move(null, new float[] { 500, 500 }, 1, c);
		assertArrayEquals(before, ecu.getRectangle());
		// Removes the bridge from the controller's data.
		c.setData(ISimulationBridge.class, null);
	}

	@Test
	public void preferencesSizeTheEcusOfANewDiagram() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		try {
			// Sets the ECU size through the preference page, after which the store no longer holds
			// the default, and a newly opened diagram must draw EngineECU 200 wide.
			assertTrue(Dialogs.setElementProperty(PreferenceConstants.TOPOLOGY30_DIAGRAM_PREFERENCE_PAGE_ID, "ECU Instance", "First direction size", "200"));
			assertFalse(store.isDefault(PreferenceConstants.TOPO3X_ELEMENT_PROPERTIES));
			float[] r = ((EcuInstanceElement) element(openTopology(), find("EngineECU"))).getRectangle();
			assertEquals(200, r[2] - r[0]);
		} finally {
			// Resets the value even when an assertion fails, so later tests open diagrams with the
			// default size.
			store.setToDefault(PreferenceConstants.TOPO3X_ELEMENT_PROPERTIES);
		}
	}

	@Test
	public void opensTheEcuMappingDiagramOfAnEcu() throws Exception {
		DiagramController c = openEcuTopology();
		Editors.select(c, element(c, find("EngineECU")));
		// The entry on a selected ECU opens the ECU mapping editor, recognised by its site id.
		Editors.run(c, "Open Ecu Mapping Diagram ...");
		assertEquals("com.calveria.autosar.diagram.ecuMappingEditor30", Editors.active().getSite().getId());
	}

	@Test
	public void renamingAnEcuCarriesItsLayoutAfterTheEcuDiagramOfItsSystemCloses() throws Exception {
		DiagramController c = openTopology();
		EcuInstance engine = find("EngineECU");
		// The layout record of EngineECU is read from the Topology category diagram.
		SElement saved = ((ABDiagram) c.getDiagram()).getSElement(SElement.class, (ABElement<?>) element(c, engine));
		// The system's ECU diagram is opened and closed, and the rename must still reach the
		// record as the new qualified name.
		openEcuTopology();
		Editors.active().getSite().getPage().closeEditor(Editors.active(), false);
		Models.change(engine, () -> engine.setShortName("MotorECU"));
		assertEquals(List.of(AutosarURIFactory.getAbsoluteQualifiedName(engine)), saved.getModels());
	}
}
