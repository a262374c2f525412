/*
 * Each test opens the EngineMapping mapping editor through the EcuMapping fixture. It drives the
 * editor's tabs, diagram actions and dialogs, then checks the system model (the SwcToEcuMapping's
 * components and the signal data mappings) against what the diagram shows. Clicks, selections and
 * drops change the model at once, while the diagram refreshes afterwards, so the fixture's settle
 * wait separates the steps. Closing settles first, so that pending refreshes finish before all
 * editors close without saving.
 */
package com.calveria.autosar.diagram.tests.ecumapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.system.datamapping.SenderReceiverToSignalMapping;
import autosar3x.system.fibex.fibexcore.corecommunication.AbstractSignal;
import autosar3x.system.swmapping.SwcToEcuMapping;

import com.calveria.ab.common.ui.dialogs.fields.TreeFieldPath;
import com.calveria.autosar.diagram.composition30.editor.CompositionEditor;
import com.calveria.autosar.diagram.composition30.elements.ComponentElement;
import com.calveria.autosar.diagram.composition30.elements.PortElement;
import com.calveria.autosar.diagram.ecumapping.editor.EcuMappingDiagram;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.swt.actions.Action;

/** The jobs of 004 (ECU mapping diagram 3.x), each started as a user starts it. */
public class EcuMappingTest {
	private EcuMapping m;

	@BeforeEach
	public void open() throws Exception {
		m = new EcuMapping();
		m.open("EngineMapping");
	}

	@AfterEach
	public void close() {
		m.settle();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	private boolean shown(String component) {
		// A component's element is visible only while it is mapped on the current ECU, as the
		// assertions on display show.
		return m.layer().findElement(ComponentElement.class, m.named(component)).isVisible();
	}

	/** The signal mappings of the system, as "signal->component.port". */
	private List<String> signalMappings() {
		autosar3x.system.System system = m.named("VehicleSystem");
		// Each data mapping is cast to a SenderReceiverToSignalMapping, and the first component
		// prototype of its data element names the component. For example, signal sigSpeed on
		// sensor's speedOut gives "sigSpeed->sensor.speedOut".
		return system.getMapping().getDataMappings().stream().map(d -> (SenderReceiverToSignalMapping) d)
				.map(d -> d.getSignal().getShortName() + "->" + d.getDataElement().getComponentPrototypes().get(0).getShortName() + "."
						+ d.getDataElement().getPortPrototype().getShortName())
				.collect(Collectors.toList());
	}

	private void selectSignal(String name) {
		AbstractSignal signal = m.named(name);
		// The signal is selected in the signal tab's explorer, as a user's selection does.
		m.editor.getSignalMappingControl().getSignalExplorer().setSelectionPath(List.of(signal));
	}

	@Test
	public void opensTheDiagramOfTheEcuOnItsSoftwareComposition() {
		assertEquals("VehicleSystem - EngineEcu Mapping", m.editor.getPartName());
		assertSame(m.named("Vehicle"), m.editor.getDiagram().getCurrentComposition());
		assertTrue(shown("sensor") && shown("logger") && shown("body"));
		assertFalse(shown("display"), "display is mapped on DashEcu only");
		ComponentPrototype display = m.named("display");
		TreeFieldPath<ComponentPrototype> explorer = m.editor.getComponentMappingControl().getCompositionExplorer();
		// The explorer lists all four components of the composition, display included, although
		// display is not mapped on this ECU.
		assertEquals("[body, display, logger, sensor]", explorer.getValue().stream().map(ComponentPrototype::getShortName).collect(Collectors.toList()).toString());
		// The label names the ECU of a mapping elsewhere until "Show other mappings" is clicked.
		assertEquals("display --> DashEcu", explorer.getText(List.of(display)));
		assertTrue(m.click("Show other mappings"));
		assertEquals("display", explorer.getText(List.of(display)));
	}

	@Test
	public void mapsAndUnmapsAComponentOnTheEcu() throws Exception {
		SwcToEcuMapping engine = m.named("EngineMapping");
		ComponentPrototype display = m.named("display");
		// With nothing selected, the check box is disabled, and click only presses enabled
		// controls, so it returns false.
		assertFalse(m.click("Mapped to current ECU"), "nothing selected: nothing to map");
		m.editor.getComponentMappingControl().getCompositionExplorer().setSelectionPath(List.of(display));
		assertTrue(m.click("Mapped to current ECU"));
		// The new mapping is appended after the three existing ones.
		assertSame(display, engine.getComponents().get(3).getTargetComponentPrototype());
		assertTrue(shown("display"));
		m.editor.doSave(new NullProgressMonitor());
		// Splitting on the reference gives three pieces when it occurs twice, once in each ECU's
		// mapping.
		assertEquals(3, Models.saved(m.file).split("targetComponentPrototype=\"//@topLevelPackages.0/@elements.6/@components.1\"").length, "display mapped on both ECUs");
		// Clicking the same check box again removes the mapping, so the count goes back to 3.
		assertTrue(m.click("Mapped to current ECU"));
		assertEquals(3, engine.getComponents().size());
		assertFalse(shown("display"));
	}

	@Test
	public void mapsSignalsFromTheSignalTabAndUnmapsThemOnThePort() {
		assertSame(m.named("BodyCan"), m.editor.getSignalMappingControl().communicationClusterField.getValue());
		TreeFieldPath<AbstractSignal> signals = m.editor.getSignalMappingControl().getSignalExplorer();
		// The BodyCan cluster offers three signals.
		assertEquals(3, signals.getValue().size());
		selectSignal("sigSpeed");
		// The handler is registered before the click that opens the dialog. In each table it
		// selects every row if the table allows several, or else the first row. It fires Selection
		// so the dialog reacts to the choice.
		Dialogs.whenDialog(shell -> { // the first component, all its ports
			Dialogs.controls(shell).stream().filter(c -> c instanceof Table).map(c -> (Table) c).forEach(t -> {
				if ((t.getStyle() & SWT.MULTI) != 0)
					t.selectAll();
				else
					t.select(0);
				t.notifyListeners(SWT.Selection, new Event());
			});
			Dialogs.press(shell, "OK");
		});
		// The label ends with a single ellipsis character, not three dots.
		assertTrue(m.click("Map Signal\u2026"));
		List<String> mapped = signalMappings();
		assertTrue(!mapped.isEmpty() && mapped.stream().allMatch(s -> s.startsWith("sigSpeed->")), mapped.toString());
		// For "sigSpeed->sensor.speedOut", the first regex keeps the text after the last dot
		// ("speedOut"). The second regex drops the text up to "->" and from the dot onward
		// ("sensor").
		PortElement port = m.port(mapped.get(0).replaceAll(".*\\.", ""), mapped.get(0).replaceAll(".*->|\\..*", ""));
		assertEquals(List.of(m.<AbstractSignal>named("sigSpeed")), List.copyOf(port.getMappedSignals()));
		m.select(port);
		Dialogs.answer(null, () -> Editors.run(m.c, "Unmap Signals"));
		// Unmapping on the port removes only the first mapping, and the others stay in their
		// order.
		assertEquals(mapped.subList(1, mapped.size()), signalMappings());
	}

	@Test
	public void mapsTheSelectedSignalOnAPortAndByDrop() {
		selectSignal("sigSpeed");
		// Map Selected Signal takes the signal selected in the tab and the port selected in the
		// diagram.
		m.select(m.port("speedOut", "sensor"));
		Editors.run(m.c, "Map Selected Signal");
		assertEquals(List.of("sigSpeed->sensor.speedOut"), signalMappings());
		m.settle();
		// The port is looked up and selected again after the refresh, before its action is
		// queried.
		m.select(m.port("speedOut", "sensor"));
		assertEquals(3, Editors.action(m.c, "Map Selected Signal").getVisibility(), "already mapped there");
		// The drop point is the centre of tempOut's rectangle [x1, y1, x2, y2], so the dropped
		// signal lands on that port.
		float[] r = m.port("tempOut", "sensor").getRectangle();
		EcuMappingDiagram diagram = m.editor.getDiagram();
		// Like a user's drop, it runs as an action through the controller's executer.
		m.c.getActionExecuter().executeAction(new Action.Stub("Drop") {
			public void run() {
				diagram.drop(null, m.named("sigTemp"), (r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
			}
		});
		assertEquals(List.of("sigSpeed->sensor.speedOut", "sigTemp->sensor.tempOut"), signalMappings());
	}

	@Test
	public void mapSelectedSignalWithoutASignalTellsTheUser() {
		m.select(m.port("speedOut", "sensor"));
		StringBuilder told = new StringBuilder();
		// With no signal selected, the action opens a message. The handler records its text and
		// closes it, and no mapping is made.
		Dialogs.whenDialog(shell -> {
			told.append(Dialogs.message(shell));
			Dialogs.press(shell, "OK");
		});
		Editors.run(m.c, "Map Selected Signal");
		assertTrue(told.toString().contains("No selected signal"), told.toString());
		assertEquals(List.of(), signalMappings());
	}

	@Test
	public void navigatesAndChangesWhatIsShown() {
		// The selection is cleared so the next actions apply to the diagram. Each toggle's menu
		// label then offers the opposite choice, as checked below.
		Editors.select(m.c);
		Editors.run(m.c, "Show all Components Ports names");
		Editors.run(m.c, "Hide Mapped Signals");
		Editors.run(m.c, "Hide Connections and Delegation Ports");
		assertTrue(m.editor.getShowPortsLabel() && !m.editor.getShowMappedSignals() && !m.editor.getShowConnections());
		assertTrue(Editors.labels(m.c).containsAll(List.of("Hide all Components Ports names", "Show Mapped Signals", "Show Connections and Delegation Ports")));
		float[] body = m.layer().findElement(ComponentElement.class, m.named("body")).getRectangle();
		// A double-click on the body component's centre opens its sub composition, Body.
		m.doubleClick((body[0] + body[2]) / 2, (body[1] + body[3]) / 2);
		assertSame(m.named("Body"), m.editor.getDiagram().getCurrentComposition(), "Open Sub Diagram");
		assertTrue(shown("lamp"));
		// A double-click on empty space, 400 and 300 px beyond the body's bottom-right corner,
		// goes back up to Vehicle.
		m.doubleClick(body[2] + 400, body[3] + 300);
		assertSame(m.named("Vehicle"), m.editor.getDiagram().getCurrentComposition(), "Navigate back up");
		Editors.run(m.c, "Open Composition Diagram");
		assertTrue(Editors.active() instanceof CompositionEditor);
	}
}
