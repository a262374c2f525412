/*
 * Opens the 2.1 software component type diagrams from the software explorer on a new project
 * copied from Cabin21.arxml for each test. The tests then drive those diagrams as a user would:
 * through explorer scripts, context menus, the visibility tree's check boxes and in-place name
 * editing. Helpers find diagram elements by their model object, and of() waits up to 3 s for the
 * diagram to show one. Every editor is closed unsaved after each test. cabin, script and openAll
 * are package visible and static.
 */
package com.calveria.autosar.diagram.tests.swcomponent21;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import org.artop.aal.common.resource.AutosarURIFactory;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.swcomponent.components.ComponentType;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.components.SensorActuatorSoftwareComponentType;
import autosar21.swcomponent.portinterface.PortInterface;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.swcomponent21.elements.ComponentTypeElement;
import com.calveria.autosar.diagram.swcomponent21.elements.InternalBehaviorElement;
import com.calveria.autosar.diagram.swcomponent21.elements.PortInterfaceElement;
import com.calveria.autosar.diagram.swcomponent21.elements.PortPrototypeContentElement;
import com.calveria.autosar.diagram.swcomponent21.elements.PortPrototypeElement;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.Workbench;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.emf.extras.treeviewer.ContextItemProvider;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

/** Jobs of 008 (software component type diagram 2.1) on data/swcomponent21/Cabin21.arxml, each started as a user starts it. */
public class ComponentTypeDiagram21Test {
	static final String OPEN = "Open Software Component Type Diagram";
	private ARPackage cabin;

	@BeforeEach
	public void load() throws Exception {
		cabin = cabin();
	}

	/** The package of a new test project made of Cabin21.arxml. */
	static ARPackage cabin() throws Exception {
		IProject project = Models.project("swcomponent21/Cabin21.arxml");
		// The resource root's first child is taken as the package.
		return (ARPackage) Models.root(Models.SOFTWARE_EXPLORER, project, "Cabin21.arxml").eContents().get(0);
	}

	@AfterEach
	public void close() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	private <T> T named(String name) {
		return Models.named(cabin, name);
	}

	/** Runs the explorer's "Diagrams" entry on the explorer item; false when it is not offered. */
	static boolean script(String label, Object item) throws Exception {
		// The software explorer is shown and activated before the script runs on the given item.
		Models.explorer(Models.SOFTWARE_EXPLORER);
		return ScriptRunner.getInstance().run(label, new StructuredSelection(item));
	}

	/** Opens the diagram from the package's "Atomic Components" category, as the explorer shows it; its controller. */
	static DiagramController openAll(ARPackage pkg) throws Exception {
		// The two nested providers rebuild the explorer's tree path: the package node, and the
		// "Atomic Components" category under it. The assertion fails if the entry is not offered
		// there.
		assertTrue(script(OPEN, new ContextItemProvider(new ContextItemProvider(null, pkg, pkg.getShortName(), null), pkg, "Atomic Components", null)));
		return Editors.controller(Editors.active());
	}

	private static <T> List<T> elements(DiagramController c, Class<T> type) {
		return c.getDiagram().getElements().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	/** The element showing the model object, once the diagram shows it. */
	private static Element of(DiagramController c, Object model) {
		// The result of the wait is not checked, and the lookup that follows throws with the model
		// in its message if the element is still not shown.
		Workbench.waitUntil(() -> c.getDiagram().getElements().stream().anyMatch(e -> e.getModel() == model), 3000);
		return c.getDiagram().getElements().stream().filter(e -> e.getModel() == model).findFirst().orElseThrow(() -> new AssertionError("not shown: " + model));
	}

	/** Runs the context menu entry on the element (null: the diagram), answering its dialog with the name, the first choices and OK. */
	private static void run(DiagramController c, Element on, String name, String... path) {
		// With no element given, the diagram itself is selected, so the entry runs on the diagram.
		if (on == null)
			Editors.select(c);
		else
			Editors.select(c, on);
		Dialogs.answer(name, true, () -> Editors.run(c, path));
		// Focus is handed back to the workbench after the dialog closes.
		Dialogs.activateWorkbench();
	}

	@Test
	public void opensTheDiagramOfAPackagesAtomicComponents() throws Exception {
		DiagramController c = openAll(cabin);
		assertEquals("com.calveria.autosar.diagram.swcomponent21.all", Editors.active().getSite().getId());
		assertSame(cabin, c.getDiagram().getModel());
		// Five atomic types are shown, and the composition in the package is not among them.
		assertEquals(5, elements(c, ComponentTypeElement.class).size(), "the atomic types, not the composition");
		assertEquals(3, elements(c, PortInterfaceElement.class).size());
		assertEquals(7, elements(c, PortPrototypeElement.class).size());
		assertSame(named("DoorCtrlBehavior"), elements(c, InternalBehaviorElement.class).get(0).getModel());
	}

	@Test
	public void opensTheDiagramOfOneComponentType() throws Exception {
		assertTrue(script(OPEN, named("DoorCtrl")));
		DiagramController c = Editors.controller(Editors.active());
		assertEquals("com.calveria.autosar.diagram.swcomponent21.one", Editors.active().getSite().getId());
		assertEquals(1, elements(c, ComponentTypeElement.class).size());
		assertEquals(4, elements(c, PortPrototypeElement.class).size());
		// The composition is not offered the entry, so the script reports false.
		assertFalse(script(OPEN, named("CabinComposition")));
	}

	@Test
	public void removesTheDiagram() throws Exception {
		ComponentType ctrl = named("DoorCtrl");
		assertTrue(script(OPEN, ctrl));
		assertTrue(ctrl.getExtensions().containsKey("componenttype.diagram"));
		assertTrue(script("Remove Software Component Type Diagram", ctrl));
		// Removing the diagram also closes its editor, which leaves no active editor.
		assertNull(Editors.active());
		assertFalse(ctrl.getExtensions().containsKey("componenttype.diagram"));
	}

	@Test
	public void hidesAndShowsAPortInterfaceFromTheVisibilityTab() throws Exception {
		DiagramController c = openAll(cabin);
		PortInterface lockIf = named("LockIf");
		// The visibility tab's tree is taken as the first tree in the shell that has check boxes.
		Tree tree = (Tree) Dialogs.controls(c.getControl().getShell()).stream().filter(t -> t instanceof Tree && (t.getStyle() & SWT.CHECK) != 0).findFirst().orElseThrow();
		TreeItem clientServer = List.of(tree.getItems()).stream().filter(i -> i.getText().startsWith("Client-Server")).findFirst().orElseThrow();
		clientServer.setExpanded(true);
		TreeItem item = clientServer.getItem(0);
		assertTrue(item.getText().startsWith("LockIf") && item.getChecked());
		// The item is unchecked and then checked again. Each time, the selection event that a real
		// click sends is posted by hand, because setChecked alone notifies no listener.
		for (boolean check : new boolean[] { false, true }) {
			item.setChecked(check);
			Event e = new Event();
			e.item = item;
			e.detail = SWT.CHECK;
			tree.notifyListeners(SWT.Selection, e);
			assertEquals(check, of(c, lockIf).isVisible());
		}
	}

	@Test
	public void createsComponentTypesAndPorts() throws Exception {
		DiagramController c = openAll(cabin);
		run(c, null, "SeatSensor", "Create Sensor Actuator Component Types");
		SensorActuatorSoftwareComponentType seat = named("SeatSensor");
		assertTrue(of(c, seat) instanceof ComponentTypeElement);
		run(c, of(c, seat), "seatOut", "Provided Ports", "Create Provided Port Prototypes");
		PPortPrototype out = named("seatOut");
		assertSame(seat, out.eContainer());
		assertTrue(Workbench.waitUntil(() -> elements(c, PortPrototypeElement.class).stream().anyMatch(e -> e.getModel() == out), 3000));
	}

	/** Edits the element's name in place as a user does: "Edit ShortName", types the name, presses Enter. */
	private static void rename(DiagramController c, Element element, String name) {
		Editors.select(c, element);
		Editors.run(c, "Edit ShortName");
		// The in-place editor is found as a shell whose only child is a Text.
		Text field = Workbench.found(() -> List.of(Display.getCurrent().getShells()).stream().filter(s -> s.getChildren().length == 1)
				.map(s -> s.getChildren()[0]).filter(Text.class::isInstance).map(Text.class::cast).findFirst().orElse(null), 5000); // 5 s: after the fading message of a refused name
		field.setText(name);
		Event enter = new Event();
		// Enter commits the typed name.
		enter.character = SWT.CR;
		field.notifyListeners(SWT.KeyDown, enter);
	}

	@Test
	public void refusesADuplicateShortName() throws Exception {
		DiagramController c = openAll(cabin);
		ComponentType sensor = named("DoorSensor");
		// DoorCtrl already exists, so this rename is refused and the name stays; the rename that
		// follows uses a free name and succeeds.
		rename(c, of(c, sensor), "DoorCtrl");
		assertEquals("DoorSensor", sensor.getShortName());
		rename(c, of(c, sensor), "DoorProbe");
		assertEquals("DoorProbe", sensor.getShortName());
	}

	private static <T extends Element> T shown(DiagramController c, Class<T> type, Object model) {
		return elements(c, type).stream().filter(e -> e.getModel() == model).findFirst().orElseThrow();
	}

	@Test
	public void renamingAPortCarriesTheLayoutOfItsDetails() throws Exception {
		DiagramController c = openAll(cabin);
		EObject cal = named("cal");
		rename(c, shown(c, PortPrototypeElement.class, cal), "calTmp"); // the first change saves the layout
		PortPrototypeContentElement details = shown(c, PortPrototypeContentElement.class, cal);
		// The saved entry of the port's details is fetched after the first rename, so the same
		// object can be checked after the second.
		SElement saved = ((ABDiagram) c.getDiagram()).getSElement(SElement.class, details);
		rename(c, shown(c, PortPrototypeElement.class, cal), "calib");
		// After the second rename, the same entry names the port's new qualified name with
		// "_detailElement" appended.
		assertEquals(List.of(AutosarURIFactory.getAbsoluteQualifiedName(cal) + "_detailElement"), saved.getModels());
	}

	@Test
	public void renamingAPortCarriesItsLayoutAfterTheDiagramOfItsComponentCloses() throws Exception {
		DiagramController c = openAll(cabin);
		IEditorPart all = Editors.active();
		EObject cal = named("cal");
		rename(c, shown(c, PortPrototypeElement.class, cal), "calTmp"); // the first change saves the layout
		SElement saved = ((ABDiagram) c.getDiagram()).getSElement(SElement.class, shown(c, PortPrototypeElement.class, cal));
		assertTrue(script(OPEN, cal.eContainer()));
		Workbench.waitUntil(() -> false, 200); // the diagrams rebuild after the new diagram's layout is stored
		// The single component diagram, which is the active editor, is closed unsaved, and the
		// package diagram stays open.
		all.getSite().getPage().closeEditor(Editors.active(), false);
		rename(c, shown(c, PortPrototypeElement.class, cal), "calib");
		// The package diagram's entry follows the rename even though the other diagram that showed
		// the port has closed.
		assertEquals(List.of(AutosarURIFactory.getAbsoluteQualifiedName(cal)), saved.getModels());
	}
}
