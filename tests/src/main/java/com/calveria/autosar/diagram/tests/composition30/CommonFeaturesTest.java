package com.calveria.autosar.diagram.tests.composition30;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosar3x.swcomponent.composition.CompositionType;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.composition30.elements.ComponentElement;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.swt.diagrams.DiagramController;

/** The common editor features of 002 (jobs 4-12) as they work in the composition editor. */
public class CommonFeaturesTest {
	private Composition model;
	private CompositionType vehicle;
	private DiagramController c;

	@BeforeEach
	public void open() throws Exception {
		model = new Composition();
		vehicle = model.named("Vehicle");
		c = model.open("Vehicle");
	}

	@AfterEach
	public void close() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	private ComponentElement component(String name) {
		return (ComponentElement) Composition.of(c, model.named(name));
	}

	@Test
	public void createsANote() {
		Dialogs.answer("first", () -> Editors.run(c, "Create a new note"));
		NoteElement note = Composition.elements(c, NoteElement.class).get(0);
		assertEquals("first", note.getText());
	}

	@Test
	public void deletesAConnectorAndUndoesAndRedoesIt() throws Exception {
		Editors.select(c, Composition.of(c, model.named("speedConn")));
		Editors.run(c, "Delete");
		assertEquals(1, vehicle.getConnectors().size());
		IUndoContext undo = Editors.active().getAdapter(IUndoContext.class);
		OperationHistoryFactory.getOperationHistory().undo(undo, null, null);
		assertEquals(2, vehicle.getConnectors().size());
		OperationHistoryFactory.getOperationHistory().redo(undo, null, null);
		assertEquals(1, vehicle.getConnectors().size());
	}

	@Test
	public void hidesAndShowsAgain() {
		Editors.select(c, component("sensor"));
		Editors.run(c, "Hide");
		assertFalse(component("sensor").isVisible());
		Editors.select(c);
		Editors.run(c, "Show All");
		assertTrue(component("sensor").isVisible());
	}

	@Test
	public void zoomsShowsTheGridFitsAndResetsTheLayout() {
		float zoom = c.getZoom();
		c.getActionExecuter().executeAction(c.getZoomInAction());
		assertEquals(zoom * 1.25f, c.getZoom(), 0.01);
		boolean grid = c.isGridVisible();
		c.getActionExecuter().executeAction(c.getShowGridAction());
		assertNotEquals(grid, c.isGridVisible());
		Editors.select(c, component("sensor"));
		Editors.run(c, "Fit To Selection");
		assertNotEquals(zoom * 1.25f, c.getZoom(), 0.01);
		Editors.run(c, "Hide");
		ABDiagram diagram = (ABDiagram) c.getDiagram();
		c.getActionExecuter().executeAction(diagram.getExtendedToolbarActions(c).stream().filter(a -> "Reset Diagram".equals(a.getLabel())).findFirst().orElseThrow());
		assertTrue(component("sensor").isVisible());
	}

	@Test
	public void savesTheLayoutInTheModelFileAndFindsItAgain() throws Exception {
		Editors.select(c, component("sensor"));
		Editors.run(c, "Hide");
		Editors.active().doSave(null);
		assertTrue(Models.saved(model.file).contains("composition.diagram"));
		close();
		c = model.open("Vehicle");
		assertFalse(component("sensor").isVisible());
	}
}
