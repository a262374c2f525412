/*
 * Drives the AUTOSAR 3.x software component type diagram through the same explorer scripts and
 * context menus a user reaches, on the Body3x.arxml model loaded before each test. Each test opens
 * a diagram with openAll or openOne; both run an explorer script and return the active editor's
 * DiagramController. Model objects are looked up by short name inside the body package, and
 * diagram elements by the object they show. Menu actions go through run, which selects first and
 * answers the dialogs. Assertions check both the EMF model and the diagram.
 */
package com.calveria.autosar.diagram.tests.swcomponent30;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import org.artop.aal.common.resource.AutosarURIFactory;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.swcomponent.components.ApplicationSoftwareComponentType;
import autosar3x.swcomponent.components.ComplexDeviceDriverComponentType;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;

import com.calveria.ab.aat30.project.ui.mainBrowser.software.ProjectAtomicComponentsCategory;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.commons.treeviewer.DelegateItemProvider;
import com.calveria.autosar.diagram.swcomponent30.elements.ComponentTypeElement;
import com.calveria.autosar.diagram.swcomponent30.elements.InternalBehaviorElement;
import com.calveria.autosar.diagram.swcomponent30.elements.PortInterfaceElement;
import com.calveria.autosar.diagram.swcomponent30.elements.PortPrototypeElement;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.Workbench;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

/** Jobs of 009 (software component type diagram 3.x) on data/swcomponent30/Body3x.arxml, each started as a user starts it. */
public class ComponentTypeDiagramTest {
	private IProject project;
	private IFile file;
	private ARPackage body;

	@BeforeEach
	public void load() throws Exception {
		project = Models.project("swcomponent30/Body3x.arxml");
		file = project.getFile("Body3x.arxml");
		// The first child of the file's root in the software explorer serves as the body package,
		// and every named lookup searches only inside it.
		body = (ARPackage) Models.root(Models.SOFTWARE_EXPLORER, project, "Body3x.arxml").eContents().get(0);
	}

	/**
	 * Closes every editor without saving, so a diagram or a changed model left open by one test
	 * does not become the active editor of the next.
	 */
	@AfterEach
	public void close() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	/**
	 * The caller's declared type fixes T, so a lookup assigned to the wrong model class fails with
	 * a ClassCastException at the assignment; after a conversion, the object found under the old
	 * name must have the new class.
	 */
	private <T> T named(String name) {
		return Models.named(body, name);
	}

	/** Runs the explorer's "Diagrams" entry on the explorer item (a model object or the project's category). */
	private static void script(String label, Object item) throws Exception {
		Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		window.forceActive(); // as the user's window has the focus (no window manager here gives it back after a dialog)
		// Waits until the workbench shell is the display's active shell, so the script starts with
		// the focus a user's click would give it.
		Workbench.waitUntil(() -> window.getDisplay().getActiveShell() == window, 1000);
		Models.explorer(Models.SOFTWARE_EXPLORER);
		// ScriptRunner.run returns whether the labelled script was offered for the selection;
		// false fails the test and reports the label.
		assertTrue(ScriptRunner.getInstance().run(label, new StructuredSelection(item)), "not offered: " + label);
	}

	/** Opens the diagram of all atomic components from the project's "Atomic Components" category; its controller. */
	private DiagramController openAll() throws Exception {
		// The category object is built around a project item, so the script gets the project's
		// Atomic Components category as its selection, as the explorer row would give it.
		script("Open Software Component Type Diagram", new ProjectAtomicComponentsCategory(new DelegateItemProvider(null, project, project.getName()), project));
		return Editors.controller(Editors.active());
	}

	/**
	 * Runs the same script on the model object of the named type itself, which opens the
	 * single-type diagram instead of the all-components one.
	 */
	private DiagramController openOne(String type) throws Exception {
		script("Open Software Component Type Diagram", named(type));
		return Editors.controller(Editors.active());
	}

	/**
	 * Keeps the diagram's own order and counts subclasses too, since it filters with isInstance;
	 * it reads the elements once and does not wait.
	 */
	private static <T> List<T> elements(DiagramController c, Class<T> type) {
		return c.getDiagram().getElements().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	/** The element of the type showing the model object, waiting for the diagram to show it. */
	private static <T> T of(DiagramController c, Class<T> type, Object model) {
		// Compares the element's model by identity, so after a conversion only an element showing
		// the new object matches, not one still showing the old object of the same name.
		T e = Workbench.found(() -> elements(c, type).stream().filter(x -> ((Element) x).getModel() == model).findFirst().orElse(null), 3000);
		assertTrue(e != null, "not shown: " + model);
		return e;
	}

	/** Runs the context menu entry on the element (null: the diagram), its dialogs answered with the name typed over the proposed
	 * one, first choices and OK. */
	private static void run(DiagramController c, Element on, String name, String... path) {
		// A null element selects the diagram itself, so entries that act on the whole diagram,
		// such as creation or show and hide, are offered.
		if (on == null)
			Editors.select(c);
		else
			Editors.select(c, on);
		Dialogs.answer(name, true, () -> Editors.run(c, path));
	}

	@Test
	public void opensTheDiagramOfAllAtomicComponents() throws Exception {
		DiagramController c = openAll();
		// The site id tells the all-components editor apart from the single-type editor, whose id
		// the next test checks.
		assertEquals("com.calveria.autosar.diagram.swcomponent30.all", Editors.active().getSite().getId());
		assertSame(body, c.getDiagram().getModel());
		assertEquals(6, elements(c, ComponentTypeElement.class).size(), "the atomic types, not the composition");
		assertEquals(3, elements(c, PortInterfaceElement.class).size());
		assertEquals(8, elements(c, PortPrototypeElement.class).size());
		// The first internal behavior element must show LightCtrlBehavior.
		assertSame(named("LightCtrlBehavior"), elements(c, InternalBehaviorElement.class).get(0).getModel());
	}

	@Test
	public void opensTheDiagramOfOneComponentType() throws Exception {
		DiagramController c = openOne("LightCtrl");
		assertEquals("com.calveria.autosar.diagram.swcomponent30.one", Editors.active().getSite().getId());
		assertEquals(1, elements(c, ComponentTypeElement.class).size());
		assertEquals(4, elements(c, PortPrototypeElement.class).size());
		// The script is not offered on the composition, so run returns false.
		assertFalse(ScriptRunner.getInstance().run("Open Software Component Type Diagram", new StructuredSelection((Object) named("BodyComposition"))));
	}

	@Test
	public void removesTheDiagram() throws Exception {
		ComponentType ctrl = named("LightCtrl");
		openOne("LightCtrl");
		// Opening stores the diagram under the type's componenttype.diagram extension key; the
		// remove script closes the editor and deletes that key.
		assertTrue(ctrl.getExtensions().containsKey("componenttype.diagram"));
		script("Remove Software Component Type Diagram", ctrl);
		assertNull(Editors.active());
		assertFalse(ctrl.getExtensions().containsKey("componenttype.diagram"));
	}

	@Test
	public void createsAndConvertsComponentTypes() throws Exception {
		DiagramController c = openAll();
		// The name typed over the proposal becomes the new type's short name, so named finds it as
		// an ApplicationSoftwareComponentType.
		run(c, null, "Wiper", "Create Application Component Types");
		ApplicationSoftwareComponentType wiper = named("Wiper");
		of(c, ComponentTypeElement.class, wiper);
		// Conversion leaves an object of another class under the same name, so LightSensor is
		// looked up again; its first port keeps the name brightnessOut, and the diagram must show
		// the new object.
		run(c, of(c, ComponentTypeElement.class, named("LightSensor")), null, "Convert to", "CDD SWC");
		ComplexDeviceDriverComponentType sensor = named("LightSensor");
		assertEquals("brightnessOut", sensor.getPorts().get(0).getShortName());
		of(c, ComponentTypeElement.class, sensor);
	}

	@Test
	public void createsPortsInterfacesAndComSpecs() throws Exception {
		DiagramController c = openAll();
		ComponentType driver = named("LampDriver");
		// LampDriver has one port before, so the new lampOut is the second, and its element must
		// appear.
		run(c, of(c, ComponentTypeElement.class, driver), "lampOut", "Provided Ports", "Create Provided Port Prototypes");
		assertEquals(2, driver.getPorts().size());
		of(c, PortPrototypeElement.class, driver.getPorts().get(1));
		SenderReceiverInterface light = named("LightIf");
		// LightIf starts with two data elements, so the created one sits at index 2.
		run(c, of(c, PortInterfaceElement.class, light), "dimmed", "Create Data Element Prototype");
		assertEquals("dimmed", light.getDataElements().get(2).getShortName());
		RPortPrototype in = named("brightnessIn");
		// With a null name the proposed names are kept, and only the presence of a com spec is
		// checked.
		run(c, of(c, PortPrototypeElement.class, in), null, "Com Specs", "Create Receiver Com Spec");
		assertFalse(in.getRequiredComSpecs().isEmpty());
		// The interface created from a port's menu becomes that port's required interface.
		run(c, of(c, PortPrototypeElement.class, in), "StatusIf", "Create Client-Server Interface");
		assertEquals("StatusIf", in.getRequiredInterface().getShortName());
	}

	@Test
	public void refusesAPortWithAnEmptyName() throws Exception {
		DiagramController c = openAll();
		ComponentType driver = named("LampDriver");
		Editors.select(c, of(c, ComponentTypeElement.class, driver));
		// Lambdas can't assign locals, so the handler stores OK's enabled state here: [0] after
		// the choices are made, [1] after the name is cleared.
		boolean[] okay = new boolean[2];
		// The handler is registered first because the dialog appears during the Editors.run call
		// below.
		Dialogs.whenDialog(shell -> {
			Dialogs.controls(shell).stream().filter(x -> x instanceof Combo).forEach(x -> {
				((Combo) x).select(0);
				x.notifyListeners(SWT.Selection, new Event());
			});
			okay[0] = Dialogs.button(shell, "OK").isEnabled();
			// The name field is found by its proposed text PPortPrototype; get() fails the test if
			// no field shows it.
			Text name = (Text) Dialogs.controls(shell).stream().filter(x -> x instanceof Text t && t.getText().equals("PPortPrototype")).findFirst().get();
			name.setText("");
			name.notifyListeners(SWT.Modify, new Event());
			okay[1] = Dialogs.button(shell, "OK").isEnabled();
			// Cancel leaves the model unchanged, so LampDriver still has its single port
			// afterwards.
			Dialogs.press(shell, "Cancel");
		});
		Editors.run(c, "Provided Ports", "Create Provided Port Prototypes");
		assertTrue(okay[0]);
		assertFalse(okay[1], "an empty name refused");
		assertEquals(1, driver.getPorts().size());
	}

	@Test
	public void createsAnInternalBehaviorAndItsImplementation() throws Exception {
		DiagramController c = openAll();
		ComponentType io = named("IoHwAb");
		// The new behavior is named after the type plus _InternalBehavior and refers back to
		// IoHwAb as its component.
		run(c, of(c, ComponentTypeElement.class, io), null, "Create InternalBehavior");
		InternalBehavior behavior = named("IoHwAb_InternalBehavior");
		assertSame(io, behavior.getComponent());
		of(c, InternalBehaviorElement.class, behavior);
		// Creating the implementation writes LightCtrl.c into the project with a step function
		// named after the type.
		run(c, of(c, ComponentTypeElement.class, named("LightCtrl")), null, "Implementation", "Create");
		assertTrue(project.getFile("LightCtrl.c").readString().contains("void LightCtrl_step(void)"));
		List<String> told = new ArrayList<>();
		// Records the title of each dialog and presses OK; exactly one dialog, titled after the
		// entry, must appear.
		Dialogs.whenDialog(shell -> {
			told.add(shell.getText());
			Dialogs.press(shell, "OK");
		});
		Editors.run(c, "Edit with Excel", "Runnable");
		assertEquals(List.of("Edit with Excel"), told);
	}

	@Test
	public void hidesAndShowsPortDetailsAndUnrelatedElements() throws Exception {
		DiagramController c = openAll();
		// Hides the details of every port and shows them again, after which lampOut's element must
		// be visible.
		run(c, null, null, "Hide all PortPrototype's detail");
		PPortPrototype lampOut = named("lampOut");
		run(c, null, null, "Show all PortPrototype's detail");
		assertTrue(of(c, PortPrototypeElement.class, lampOut).isVisible());
		// Hiding what is unrelated to LightSensor hides DiagService but keeps LightIf visible;
		// Show Hidden Component brings DiagService back.
		run(c, of(c, ComponentTypeElement.class, named("LightSensor")), null, "Hide unrelated elements");
		assertFalse(of(c, ComponentTypeElement.class, named("DiagService")).isVisible());
		assertTrue(of(c, PortInterfaceElement.class, named("LightIf")).isVisible());
		run(c, null, null, "Show Hidden Component");
		assertTrue(of(c, ComponentTypeElement.class, named("DiagService")).isVisible());
	}

	@Test
	public void renamingAPortCarriesItsLayoutAfterTheDiagramOfItsComponentCloses() throws Exception {
		DiagramController c = openAll();
		IEditorPart all = Editors.active();
		RPortPrototype in = named("brightnessIn");
		Models.change(in, () -> in.setShortName("brightness")); // the first change saves the layout
		// The layout record of the port's element is read from the all-components diagram while
		// that diagram is open.
		SElement saved = ((ABDiagram) c.getDiagram()).getSElement(SElement.class, of(c, PortPrototypeElement.class, in));
		openOne(((ComponentType) in.eContainer()).getShortName());
		// Closes the single-type diagram, which is the active editor, and leaves the
		// all-components editor open.
		all.getSite().getPage().closeEditor(Editors.active(), false);
		Models.change(in, () -> in.setShortName("brightnessIn"));
		// The saved record must name the port by its restored qualified name, so the rename
		// reached it after the component's own diagram had closed.
		assertEquals(List.of(AutosarURIFactory.getAbsoluteQualifiedName(in)), saved.getModels());
	}
}
