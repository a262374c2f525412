/*
 * Each test builds a fresh Composition from the Car test model, opens its Vehicle composition, and
 * acts on the diagram through the controller c. The tests cover notes, cut, copy and paste,
 * deleting with undo and redo, hiding and showing, zoom and grid, saving the layout, select all,
 * editing note text, display properties and printing. Assertions read both the EMF model through
 * vehicle and the diagram elements. After each test all editors are closed without saving.
 */
package com.calveria.autosar.diagram.tests.composition30;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosar3x.swcomponent.composition.CompositionType;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.composition30.elements.ComponentElement;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.Workbench;
import com.calveria.swt.diagrams.DiagramController;

/** The common editor features of 002 as they work in the composition editor. */
public class CommonFeaturesTest {
	private Composition model;
	private CompositionType vehicle;
	private DiagramController c;

	@BeforeEach
	public void open() throws Exception {
		// A new Composition per test loads the project and its model root again.
		model = new Composition();
		vehicle = model.named("Vehicle");
		c = model.open("Vehicle");
	}

	@AfterEach
	public void close() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	private ComponentElement component(String name) {
		// Looks the model object up by short name, then finds the element showing it; an unshown
		// object throws AssertionError.
		return (ComponentElement) Composition.of(c, model.named(name));
	}

	@Test
	public void createsANote() {
		// The note dialog is answered with the text "first".
		Dialogs.answer("first", () -> Editors.run(c, "Create a new note"));
		NoteElement note = Composition.elements(c, NoteElement.class).get(0);
		assertEquals("first", note.getText());
	}

	@Test
	public void cutsAndPastesANote() {
		Dialogs.answer("first", () -> Editors.run(c, "Create a new note"));
		NoteElement note = Composition.elements(c, NoteElement.class).get(0);
		Editors.select(c, note);
		Editors.run(c, "Cu&t");
		Editors.select(c);
		Dialogs.answer(null, () -> Editors.run(c, "&Paste"));
		assertEquals(1, Composition.elements(c, NoteElement.class).size());
		// The pasted note is a new element with its own uuid, not the cut one put back.
		assertNotEquals(note.getUuid(), Composition.elements(c, NoteElement.class).get(0).getUuid());
	}

	@Test
	public void deletesAConnectorAndUndoesAndRedoesIt() throws Exception {
		Editors.select(c, Composition.of(c, model.named("speedConn")));
		Editors.run(c, "Delete");
		// Deleting speedConn leaves one of the composition's two connectors.
		assertEquals(1, vehicle.getConnectors().size());
		// The editor's own undo context lets the operation history undo and redo the delete.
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
		// Zoom in multiplies the zoom by 1.25, e.g. 1.0 becomes 1.25, within 0.01.
		assertEquals(zoom * 1.25f, c.getZoom(), 0.01);
		boolean grid = c.isGridVisible();
		c.getActionExecuter().executeAction(c.getShowGridAction());
		// The grid action toggles visibility, whatever it was before.
		assertNotEquals(grid, c.isGridVisible());
		Editors.select(c, component("sensor"));
		Editors.run(c, "Fit To Selection");
		// Fitting to the selected sensor moves the zoom away from the zoomed-in value.
		assertNotEquals(zoom * 1.25f, c.getZoom(), 0.01);
		Editors.run(c, "Hide");
		ABDiagram diagram = (ABDiagram) c.getDiagram();
		// Reset Diagram is found among the extended toolbar actions by its label; a missing action
		// throws.
		c.getActionExecuter().executeAction(diagram.getExtendedToolbarActions(c).stream().filter(a -> "Reset Diagram".equals(a.getLabel())).findFirst().orElseThrow());
		assertTrue(component("sensor").isVisible());
	}

	@Test
	public void savesTheLayoutInTheModelFileAndFindsItAgain() throws Exception {
		Editors.select(c, component("sensor"));
		Editors.run(c, "Hide");
		// Saving with a null monitor writes the hidden state into the model file.
		Editors.active().doSave(null);
		// The saved file's text holds the diagram data, so the layout lives in the model file.
		assertTrue(Models.saved(model.file).contains("composition.diagram"));
		close();
		// Reopening after close() must read the layout back and keep sensor hidden.
		c = model.open("Vehicle");
		assertFalse(component("sensor").isVisible());
	}

	@Test
	public void copiesCutsAndPastesAComponent() {
		Editors.select(c, component("sensor"));
		Editors.run(c, "&Copy");
		Editors.select(c);
		Dialogs.answer(null, () -> Editors.run(c, "&Paste"));
		assertEquals(4, vehicle.getComponents().size());
		// The model gains the copy first; the diagram catches up later, so this waits up to 2
		// seconds.
		Workbench.waitUntil(() -> Composition.elements(c, ComponentElement.class).size() == 4, 2000);
		assertEquals(4, Composition.elements(c, ComponentElement.class).size());
		Editors.select(c, component("display2"));
		Editors.run(c, "Cu&t");
		// Cutting display2 and pasting it into the Car diagram moves the same model object from
		// Vehicle to Car.
		DiagramController car = model.open("Car");
		Editors.select(car);
		Dialogs.answer(null, () -> Editors.run(car, "&Paste"));
		assertEquals(3, vehicle.getComponents().size());
		assertTrue(((CompositionType) model.named("Car")).getComponents().contains(model.named("display2")));
	}

	@Test
	public void selectsAllFromTheEditMenu() {
		// Runs the global select-all handler the way the Edit menu does.
		Editors.active().getEditorSite().getActionBars().getGlobalActionHandler(ActionFactory.SELECT_ALL.getId()).runWithEvent(new Event());
		assertTrue(Workbench.waitUntil(() -> c.getSelectedElements().containsAll(Composition.elements(c, ComponentElement.class)), 2000));
	}

	@Test
	public void editsTheTextOfANote() {
		Dialogs.answer("first", () -> Editors.run(c, "Create a new note"));
		NoteElement note = Composition.elements(c, NoteElement.class).get(0);
		Editors.select(c, note);
		Editors.run(c, "Edit text");
		// Takes the first Text control in any open shell, waiting up to 2 seconds for the in-place
		// editor to appear.
		Text text = (Text) Workbench.found(() -> Arrays.stream(Display.getCurrent().getShells()).flatMap(s -> Dialogs.controls(s).stream()).filter(t -> t instanceof Text).findFirst().orElse(null), 2000);
		text.setText("second");
		Event enter = new Event();
		enter.character = SWT.CR;
		// A KeyDown carrying a carriage return commits the edited text to the note.
		text.notifyListeners(SWT.KeyDown, enter);
		assertEquals("second", note.getText());
	}

	@Test
	public void formatsAndResetsDisplayProperties() {
		Editors.select(c, component("sensor"));
		Dialogs.whenDialog(shell -> {
			Button underline = Dialogs.button(shell, "Underline");
			underline.setSelection(true);
			// setSelection alone sends no selection event in SWT, so the event is sent by hand.
			underline.notifyListeners(SWT.Selection, new Event());
			Dialogs.press(shell, "OK");
		});
		Editors.run(c, "Format Display Properties");
		// The display properties change later, so this waits up to 2 seconds for underline.
		assertTrue(Workbench.waitUntil(() -> component("sensor").getProperties().isUnderline(), 2000));
		Editors.select(c, component("sensor"));
		Editors.run(c, "Reset Display Properties");
		assertTrue(Workbench.waitUntil(() -> !component("sensor").getProperties().isUnderline(), 2000));
	}

	@Test
	public void printsThroughThePageSetupDialog() {
		// The PDF lands in the working directory; deleting it first makes its appearance prove
		// that this print ran.
		File output = new File("output.pdf").getAbsoluteFile();
		output.delete();
		Dialogs.whenDialog(shell -> Dialogs.press(shell, "Print"));
		Editors.run(c, "Print...");
		// Waits up to 3 seconds for the printed file.
		assertTrue(Workbench.waitUntil(output::exists, 3000), "printed to " + output);
		output.delete();
	}
}
