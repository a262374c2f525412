/*
 * Checks that the layout entries saved under the Vehicle composition's "composition.diagram"
 * extension follow what happens to the shown elements. Before each test, open() builds a fresh
 * Composition model and opens its Vehicle diagram. After each test, close() drops every editor
 * unsaved, so no test sees another's edits. The admin helper finds an entry by its model
 * description list, so each test can compare that entry before and after a drag, a delete, a
 * rename or a reload.
 */
package com.calveria.autosar.diagram.tests.diagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;

import com.calveria.autosar.diagram.composition30.elements.ComponentElement;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SNote;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.composition30.Composition;
import com.calveria.swt.diagrams.DiagramController;

/** Rules of 002's layout model in a diagram editor: the admin data follows the elements' changes and lives in the model file. */
public class LayoutModelTest {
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

	/**
	 * The extension is read again on every call, so the result reflects the current saved diagram;
	 * it is null when no entry's models list equals the given one.
	 */
	private SElement admin(List<String> models) {
		SDiagram saved = (SDiagram) vehicle.getExtensions().get("composition.diagram");
		return saved.getElements().stream().filter(s -> s.getModels().equals(models)).findFirst().orElse(null);
	}

	@Test
	public void synchronisesTheAdminDataOfAddedMovedAndDeletedElements() {
		Dialogs.answer(null, () -> Editors.run(c, "Create Application Software Component Prototype"));
		// Index 3 is the new prototype, which relies on the composition holding three components
		// before the create; the size check after the delete depends on the same count.
		ComponentElement added = (ComponentElement) Composition.of(c, vehicle.getComponents().get(3));
		List<String> models = added.getModelDescription();
		String location = admin(models).getLocation();
		// The centre is the mean of each coordinate pair: r = {100, 40, 200, 120} gives centre
		// {150, 80}, and the drag then ends at {150, 230}.
		float[] r = added.getRectangle(), centre = { (r[0] + r[2]) / 2, (r[1] + r[3]) / 2 };
		Editors.drag(c, centre, new float[] { centre[0], centre[1] + 150 });
		// The entry is looked up again rather than reused, and only its location has to differ
		// from the one read before the drag.
		assertNotEquals(location, admin(models).getLocation());
		Editors.select(c, added);
		Editors.run(c, "Delete");
		assertEquals(3, vehicle.getComponents().size());
		assertNull(admin(models));
	}

	@Test
	public void renamingAnElementLeavesTheAdminDataOfASiblingWhoseNameItBegins() {
		ComponentElement shown = (ComponentElement) Composition.of(c, model.named("display2"));
		float[] r = shown.getRectangle(), centre = { (r[0] + r[2]) / 2, (r[1] + r[3]) / 2 };
		// The drag is a layout change, so display2 has a saved entry before the rename below.
		Editors.drag(c, centre, new float[] { centre[0], centre[1] + 50 });
		List<String> display2 = shown.getModelDescription();
		SElement kept = admin(display2);
		// The rename runs in a recorded command, as an editor makes it; display2's entry must keep
		// its models even though display2 begins with the old name "display".
		Models.change(vehicle, () -> ((ComponentPrototype) model.named("display")).setShortName("screen"));
		assertEquals(display2, kept.getModels());
	}

	@Test
	public void keepsANoteInTheModelFileAcrossAReload() throws Exception {
		// The note's text "remember" is what the check after the reload matches.
		Dialogs.answer("remember", () -> Editors.run(c, "Create a new note"));
		Editors.active().doSave(null);
		// Editors are closed without saving here, which loses nothing because the save has already
		// run.
		close();
		Resource reloaded = vehicle.eResource();
		reloaded.unload();
		reloaded.load(null);
		// Reloading creates new objects, so Vehicle is found again by short name among the
		// children of the root's first descendant; the old field would point at an unloaded
		// object.
		vehicle = (CompositionType) reloaded.getContents().get(0).eAllContents().next().eContents().stream()
				.filter(o -> o instanceof CompositionType t && "Vehicle".equals(t.getShortName())).findFirst().orElseThrow();
		assertTrue(((SDiagram) vehicle.getExtensions().get("composition.diagram")).getElements().stream()
				.anyMatch(s -> s instanceof SNote n && "remember".equals(n.getText())));
	}
}
