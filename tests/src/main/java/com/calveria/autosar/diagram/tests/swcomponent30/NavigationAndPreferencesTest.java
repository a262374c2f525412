/*
 * Covers the remaining component type diagram paths: a size set on the preference page,
 * associating a behaviour, restoring routed connections, and moving between the explorer, the
 * composition diagram and a single-type diagram. The package is reached through the explorer
 * view's loaded resources, and navigation is checked in that view's selection. After each test the
 * element-properties preference goes back to its default and all editors are closed without
 * saving, so a changed size does not carry into other tests.
 */
package com.calveria.autosar.diagram.tests.swcomponent30;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;

import com.calveria.ab.aat30.project.ui.mainBrowser.software.ProjectAtomicComponentsCategory;
import com.calveria.ab.host.ExplorerView;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.composition30.elements.ComponentElement;
import com.calveria.autosar.diagram.swcomponent30.elements.ComponentTypeElement;
import com.calveria.autosar.diagram.swcomponent30.elements.ConnectorElement;
import com.calveria.autosar.diagram.swcomponent30.internal.Activator;
import com.calveria.autosar.diagram.swcomponent30.preferences.PreferenceConstants;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.commons.treeviewer.DelegateItemProvider;
import com.calveria.commons.treeviewer.IWrapper;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

/** The jobs of 009 not covered by ComponentTypeDiagramTest: associate behaviour, re-route, navigation, preferences. */
public class NavigationAndPreferencesTest {
	private IProject project;
	private ExplorerView view;
	private ARPackage body;

	@BeforeEach
	public void load() throws Exception {
		project = Models.project("swcomponent30/Body3x.arxml");
		view = (ExplorerView) Models.explorer(Models.SOFTWARE_EXPLORER);
		// The path is: the file's first resource in the view, its first root object, then that
		// root's first child, which is the package every lookup searches.
		body = (ARPackage) view.resourcesOf(project, project.getFile("Body3x.arxml")).get(0).getContents().get(0).eContents().get(0);
	}

	@AfterEach
	public void close() {
		// The size test changes this preference; without the reset, diagrams opened later would
		// take the changed size.
		Activator.getDefault().getPreferenceStore().setToDefault(PreferenceConstants.SWC_ELEMENT_PROPERTIES);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	private EObject named(String name) {
		// Only direct elements of the package are searched, and `orElseThrow` fails on an unknown
		// name.
		return body.getElements().stream().filter(e -> name.equals(e.getShortName())).findFirst().orElseThrow();
	}

	private DiagramController open(Object item) throws Exception {
		Dialogs.activateWorkbench(); // the editor needs the active window a user's click gives
		Models.explorer(Models.SOFTWARE_EXPLORER);
		assertTrue(ScriptRunner.getInstance().run("Open Software Component Type Diagram", new StructuredSelection(item)));
		return Editors.controller(Editors.active());
	}

	private DiagramController openAll() throws Exception {
		return open(new ProjectAtomicComponentsCategory(new DelegateItemProvider(null, project, project.getName()), project));
	}

	/**
	 * A null model matches the first element of the class. Unlike the helper in
	 * ComponentTypeDiagramTest, this one does not wait for the element to appear.
	 */
	private static <T extends Element> T of(DiagramController c, Class<T> type, Object model) {
		return c.getDiagram().getElements().stream().filter(e -> type.isInstance(e) && (model == null || e.getModel() == model))
				.map(type::cast).findFirst().orElseThrow(() -> new AssertionError("not shown: " + model));
	}

	/** Double-clicks the diagram at the centre of the box (null: on the background), as a user does. */
	private static void doubleClick(DiagramController c, BoxElement on) {
		// For the background, all four corners are -500, so the centre computed below is (-500,
		// -500).
		float[] r = on == null ? new float[] { -500, -500, -500, -500 } : on.getRectangle();
		// The click goes to the centre: for r = {10, 20, 110, 60} it is at (60, 40).
		Editors.mouse(c, new float[] { (r[0] + r[2]) / 2, (r[1] + r[3]) / 2 }, SWT.MouseDoubleClick);
	}

	@Test
	public void elementSizeSetOnThePreferencePageAppliesToANewDiagram() throws Exception {
		assertTrue(Dialogs.setElementProperty("com.calveria.autosar.diagram.swcomponent30.preferencePage", "Application Software Component Type",
				"First direction size", "500"), "no preview");
		// The stored string holds the typed value between '#' separators.
		assertTrue(Activator.getDefault().getPreferenceStore().getString("swc_element_properties").contains("#500#"));
		float[] r = of(openAll(), ComponentTypeElement.class, named("LightCtrl")).getRectangle();
		// The width is the right edge minus the left edge, r[2] - r[0].
		assertEquals(500, r[2] - r[0]);
	}

	@Test
	public void associatesAnInternalBehaviorAndReroutesConnections() throws Exception {
		DiagramController c = openAll();
		Editors.select(c, of(c, ComponentTypeElement.class, named("IoHwAb")));
		// Running the entry on IoHwAb makes it the component of LightCtrlBehavior; the dialog is
		// answered without a typed name.
		Dialogs.answer(null, () -> Editors.run(c, "Associate Internal Behavior"));
		assertSame(named("IoHwAb"), ((InternalBehavior) named("LightCtrlBehavior")).getComponent());

		// A null model takes the first connector on the diagram.
		ConnectorElement connector = of(c, ConnectorElement.class, null);
		// The routed polyline is copied before it is changed, and end holds its last point, the
		// final two floats.
		float[] routed = connector.getPolyline().clone(), end = { routed[routed.length - 2], routed[routed.length - 1] };
		// The connector becomes three points: the same start, a detour to (-300, -300), and the
		// same end. Re-routing must give back the copied polyline exactly.
		connector.setPolyline(new float[] { routed[0], routed[1], -300, -300, end[0], end[1] });
		Editors.select(c);
		Editors.run(c, "Re route all connections");
		assertArrayEquals(routed, connector.getPolyline());
	}

	@Test
	public void navigatesToTheSoftwareViewTheCompositionAndBack() throws Exception {
		DiagramController c = open(named("LightCtrl"));
		IEditorPart one = Editors.active();
		Editors.select(c);
		Editors.run(c, "Select in Software View");
		// The explorer's selection holds a wrapper, so the wrapped object is what gets compared.
		assertSame(named("LightCtrl"), ((IWrapper) view.getViewer().getStructuredSelection().getFirstElement()).getWrapped());

		doubleClick(c, null); // "Open Composition Diagram"
		assertEquals("com.calveria.autosar.diagram.compositonEditor30", Editors.active().getSite().getId());
		DiagramController composition = Editors.controller(Editors.active());
		assertSame(named("BodyComposition"), composition.getDiagram().getModel());
		// The single-type editor is closed without saving before the sub-diagram opens, so the
		// editor checked below is the one the double-click opens.
		one.getSite().getPage().closeEditor(one, false);
		doubleClick(composition, of(composition, ComponentElement.class, named("BodyComposition").eContents().get(0))); // "Open sub Diagram.."
		assertEquals("com.calveria.autosar.diagram.swcomponent30.one", Editors.active().getSite().getId());
		assertSame(named("LightCtrl"), Editors.controller(Editors.active()).getDiagram().getModel());
	}
}
