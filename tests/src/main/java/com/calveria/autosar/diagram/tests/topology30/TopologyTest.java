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

import org.artop.ecl.emf.workspace.saving.ModelSaveManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;

import com.calveria.ab.aat30.ui.mainBrowser.system.ARPackageSystemTopologyCategory;
import com.calveria.ab.common30.ui.extendedapi.system.System_ExtendedApi;
import com.calveria.ab.host.ExplorerView;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.Workbench;
import com.calveria.autosar.diagram.topology30.editors.TopologyDiagramForEcu30;
import com.calveria.autosar.diagram.topology30.editors.TopologyEditor30;
import com.calveria.autosar.diagram.topology30.element.ConnectorElement;
import com.calveria.autosar.diagram.topology30.element.EcuInstanceElement;
import com.calveria.autosar.diagram.topology30.element.PhysicalChannelElement;
import com.calveria.autosar.diagram.topology30.simulation.ISimulationBridge;
import com.calveria.commons.treeviewer.DelegateItemProvider;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.emf.extras.treeviewer.ContextItemProvider;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

/** Jobs of 011: the topology diagram 3.x of a package's "Topology" category, and the per-ECU diagram of a System. */
public class TopologyTest {
	private static final String FILE = "Topology3x.arxml";
	private IProject project;
	private List<EObject> model;
	private final List<String> dialogs = new ArrayList<>();

	@BeforeEach
	public void setUp() throws Exception {
		project = Models.project("topology30/" + FILE);
		ExplorerView view = (ExplorerView) Models.explorer(Models.SYSTEM_EXPLORER);
		model = new ArrayList<>();
		view.resourcesOf(project, file()).get(0).getAllContents().forEachRemaining(model::add);
	}

	@AfterEach
	public void tearDown() {
		Shell shell = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
		shell.forceActive(); // the dialogs answered leave no active shell
		Workbench.waitUntil(() -> Display.getCurrent().getActiveShell() == shell, 2000);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	private IFile file() {
		return project.getFile(FILE);
	}

	@SuppressWarnings("unchecked")
	private <T> T find(String name) {
		return (T) model.stream().filter(o -> o instanceof Identifiable && name.equals(((Identifiable) o).getShortName())).findFirst().orElseThrow();
	}

	/** The script on the package's "Topology" category in the system explorer, as the explorer's menu runs it. */
	private boolean runOnTopologyCategory(String label) throws Exception {
		Models.explorer(Models.SYSTEM_EXPLORER);
		ARPackage pkg = find("Network");
		Object fileItem = new DelegateItemProvider(new DelegateItemProvider(null, project, project.getName()), file(), FILE);
		ContextItemProvider pkgItem = new ContextItemProvider(fileItem, pkg, "Network", null);
		return ScriptRunner.getInstance().run(label, new StructuredSelection(new ContextItemProvider(pkgItem, pkg, "Topology",
				new ARPackageSystemTopologyCategory())));
	}

	private DiagramController openTopology() throws Exception {
		assertTrue(runOnTopologyCategory("Open Topology Diagram"), "script not offered");
		return Editors.controller(Editors.active());
	}

	private DiagramController openEcuTopology() throws Exception {
		Models.explorer("com.calveria.ab.aat.project.ui.mapping.logical");
		assertTrue(ScriptRunner.getInstance().run("Open Topology Diagram", new StructuredSelection((Object) find("VehicleSystem"))));
		return Editors.controller(Editors.active());
	}

	private static <T extends Element> List<T> shown(DiagramController c, Class<T> type) {
		return c.getDiagram().getElements().stream().filter(e -> type == e.getClass() && e.isVisible()).map(type::cast).collect(Collectors.toList());
	}

	private static Element element(DiagramController c, Object model) {
		return c.getDiagram().getElements().stream().filter(e -> e.getModel() == model && !(e instanceof ConnectorElement)).findFirst().orElseThrow();
	}

	private static List<String> names(List<? extends Element> elements) {
		return elements.stream().map(e -> ((Identifiable) e.getModel()).getShortName()).sorted().collect(Collectors.toList());
	}

	/** Answers the next dialog: records its message, picks the table items labelled so (none: cancels), presses OK. */
	private void answer(String... picks) {
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			Shell shell = display.getActiveShell();
			if (shell == null || shell == PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()) {
				display.timerExec(100, poll[0]);
				return;
			}
			List<Control> controls = new ArrayList<>();
			collect(shell, controls);
			controls.stream().filter(c -> c instanceof Label && !((Label) c).getText().isEmpty()).forEach(c -> dialogs.add(((Label) c).getText()));
			for (Control c : controls) {
				if (c instanceof Table) {
					Table table = (Table) c;
					Event event = new Event();
					event.detail = table.getStyle() & SWT.CHECK;
					for (TableItem item : table.getItems()) {
						if (List.of(picks).contains(item.getText())) {
							table.select(table.indexOf(item));
						}
						item.setChecked(List.of(picks).contains(item.getText()));
					}
					table.notifyListeners(SWT.Selection, event);
				}
			}
			if (controls.stream().anyMatch(c -> c instanceof Table) && picks.length == 0) {
				shell.close();
			} else {
				shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			}
		};
		display.timerExec(100, poll[0]);
	}

	private static void collect(Composite parent, List<Control> result) {
		for (Control c : parent.getChildren()) {
			result.add(c);
			if (c instanceof Composite) {
				collect((Composite) c, result);
			}
		}
	}

	@Test
	public void opensTheTopologyDiagramOfThePackage() throws Exception {
		DiagramController c = openTopology();
		assertTrue(Editors.active() instanceof TopologyEditor30);
		assertEquals(List.of("Body_LIN", "FR_A", "PT_CAN"), names(shown(c, PhysicalChannelElement.class)));
		assertEquals(List.of("BodyECU", "BrakeECU", "EngineECU", "GatewayECU", "SpareECU"), names(shown(c, EcuInstanceElement.class)));
		assertEquals(7, shown(c, ConnectorElement.class).size());
	}

	@Test
	public void savesTheLayoutAndRemovesTheDiagram() throws Exception {
		openTopology();
		ARPackage pkg = find("Network");
		assertTrue(pkg.getExtensions().containsKey("topology.diagram"));
		Editors.active().doSave(null);
		assertTrue(Models.saved(file()).contains("topology.diagram"));
		assertTrue(runOnTopologyCategory("Remove Topology Diagram"));
		assertNull(Editors.active());
		ModelSaveManager.INSTANCE.saveModel(pkg.eResource(), false, null);
		assertFalse(Models.saved(file()).contains("topology.diagram"));
	}

	@Test
	public void createsEcuInstancesAndChannels() throws Exception {
		DiagramController c = openTopology();
		Editors.run(c, "Create Ecu Instance");
		assertEquals(6, shown(c, EcuInstanceElement.class).size());
		CommunicationCluster fr = find("ChassisFR");
		Editors.select(c, element(c, find("FR_A")));
		Editors.run(c, "Create Physical Channel");
		assertEquals(2, fr.getPhysicalChannels().size());
		assertEquals(4, shown(c, PhysicalChannelElement.class).size());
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
		answer();
		Editors.run(c, "Connect To Physical Channel");
		assertTrue(spare.getConnectors().isEmpty());
		answer("PT_CAN");
		Editors.run(c, "Connect To Physical Channel");
		assertEquals(find("PT_CAN"), spare.getConnectors().get(0).getChannel());
		assertEquals(8, shown(c, ConnectorElement.class).size());
	}

	@Test
	public void hidesAndShowsElements() throws Exception {
		DiagramController c = openTopology();
		Editors.run(c, "Hide All unconnected elements");
		assertFalse(names(shown(c, EcuInstanceElement.class)).contains("SpareECU"));
		Editors.run(c, "Show All");
		assertEquals(5, shown(c, EcuInstanceElement.class).size());
		Editors.select(c, element(c, find("BodyECU")));
		Editors.run(c, "Show only this Ecu");
		assertEquals(List.of("BodyECU"), names(shown(c, EcuInstanceElement.class)));
		assertEquals(List.of("Body_LIN"), names(shown(c, PhysicalChannelElement.class)));
	}

	@Test
	public void canDbExportAndImportNeedALicence() throws Exception {
		DiagramController c = openTopology();
		answer();
		Editors.run(c, "CanDB", "Export");
		answer();
		Editors.run(c, "CanDB", "Import");
		assertEquals(List.of("No license for this feature!", "No license for this feature!"), dialogs);
	}

	@Test
	public void opensTheEcuDiagramOfASystemAndUpdatesItsMapping() throws Exception {
		DiagramController c = openEcuTopology();
		assertTrue(c.getDiagram() instanceof TopologyDiagramForEcu30);
		assertEquals(List.of("BrakeECU", "EngineECU", "GatewayECU"), names(shown(c, EcuInstanceElement.class)));
		assertTrue(Editors.labels(c).contains("Map Ecu Instances, Connectors and Controllers"));
		EObject system = find("VehicleSystem");
		assertNull(System_ExtendedApi.getSwcToEcuMapping(system, find("BodyECU")));
		Editors.run(c, "Update System Mapping Environment");
		assertNotNull(System_ExtendedApi.getSwcToEcuMapping(system, find("BodyECU")));
		answer("PowertrainCAN", "ChassisFR");
		Editors.run(c, "Add/Remove Communication Clusters");
		assertFalse(((autosar3x.system.System) system).getFibexElements().contains(find("BodyLIN")));
		Workbench.waitUntil(() -> shown(c, PhysicalChannelElement.class).size() == 2, 2000);
		assertEquals(List.of("FR_A", "PT_CAN"), names(shown(c, PhysicalChannelElement.class)));
	}

	@Test
	public void aSimulationReplacesTheMenuAndForbidsMoves() throws Exception {
		DiagramController c = openTopology();
		Action stop = new Action.Stub("Stop simulation");
		c.setData(ISimulationBridge.class, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISimulationBridge.class },
				(proxy, method, args) -> method.getName().equals("getSimulationActions") ? List.of(stop) : null));
		assertEquals(List.of("Stop simulation"), Editors.labels(c));
		EcuInstanceElement ecu = (EcuInstanceElement) element(c, find("EngineECU"));
		float[] before = ecu.getRectangle().clone();
		ecu.move(null, new float[] { 500, 500 }, 1, c);
		assertArrayEquals(before, ecu.getRectangle());
		c.setData(ISimulationBridge.class, null);
	}

	@Test
	public void opensTheEcuMappingDiagramOfAnEcu() throws Exception {
		DiagramController c = openEcuTopology();
		Editors.select(c, element(c, find("EngineECU")));
		Editors.run(c, "Open Ecu Mapping Diagram ...");
		assertEquals("com.calveria.autosar.diagram.ecuMappingEditor30", Editors.active().getSite().getId());
	}
}
