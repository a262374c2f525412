/*
 * Drives the runnable diagram editor for an AUTOSAR 2.1 internal behaviour loaded from
 * Wiper21.arxml. Before each test a project is created, the behaviour is taken from the first
 * package, and the diagram is opened with the "Open Runnable Diagram" script. Tests select a
 * diagram element or the diagram itself, register a dialog handler where needed, and run context
 * menu entries. Some tests drag between elements. Results are checked on the behaviour model, on
 * the diagram elements, in the saved file, in a generated C file, or in the preference store.
 * After each test all editors are closed without saving.
 */
package com.calveria.autosar.diagram.tests.runnable21;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.swcomponent.implementation.SwcImplementation;
import autosar21.swcomponent.internalbehavior.InternalBehavior;
import autosar21.swcomponent.internalbehavior.RunnableEntity;
import autosar21.swcomponent.internalbehavior.interrunnablecommunication.CommunicationApproachType;
import autosar21.swcomponent.internalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar21.swcomponent.internalbehavior.dataelements.DataReadAccess;
import autosar21.swcomponent.internalbehavior.rteevents.RTEEvent;
import autosar21.swcomponent.internalbehavior.rteevents.TimingEvent;
import autosar21.swcomponent.internalbehavior.servercall.AsynchronousServerCallPoint;

import com.calveria.autosar.diagram.layout.ILayout;
import com.calveria.commons.treeviewer.IWrapper;
import com.calveria.autosar.diagram.runnable21.editors.RunnableDiagram21;
import com.calveria.autosar.diagram.runnable21.editors.RunnableEditor;
import com.calveria.autosar.diagram.runnable21.internal.Activator;
import com.calveria.autosar.diagram.runnable21.elements.AccessPointElement;
import com.calveria.autosar.diagram.runnable21.elements.InterRunnableVariableElement;
import com.calveria.autosar.diagram.runnable21.elements.PortPrototypeElement;
import com.calveria.autosar.diagram.runnable21.elements.RTEEventElement;
import com.calveria.autosar.diagram.runnable21.elements.RunnableElement;
import com.calveria.autosar.diagram.tests.Dialogs;
import com.calveria.autosar.diagram.tests.Editors;
import com.calveria.autosar.diagram.tests.Models;
import com.calveria.autosar.diagram.tests.Workbench;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

/** Jobs of 006 (runnable diagram 2.1) on Wiper21.arxml: a behaviour with 4 runnables, 4 events, 2 IRVs, 5 ports. */
public class RunnableDiagramTest {

	private IProject project;
	private InternalBehavior behavior;
	private DiagramController controller;

	@BeforeEach
	public void open() throws Exception {
		project = Models.project("runnable21/Wiper21.arxml");
		// The first content of the file's root is the package; its element at index 1 is the
		// behaviour the tests edit.
		ARPackage pkg = (ARPackage) Models.root(Models.SOFTWARE_EXPLORER, project, "Wiper21.arxml").eContents().get(0);
		behavior = (InternalBehavior) pkg.getElements().get(1);
		Dialogs.activateWorkbench();
		assertTrue(ScriptRunner.getInstance().run("Open Runnable Diagram", new StructuredSelection(behavior)));
		controller = Editors.controller(Editors.active());
	}

	@AfterEach
	public void close() {
		// The condition is never true, so this always waits the whole 200 ms before the editors
		// are closed.
		Workbench.waitUntil(() -> false, 200);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	private IFile file() {
		return project.getFile("Wiper21.arxml");
	}

	/**
	 * Diagram elements of the given type, in diagram order.
	 */
	private <T extends Element> List<T> elements(Class<T> type) {
		return controller.getDiagram().getElements().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	private RunnableElement runnable(String name) {
		// Throws if no runnable of that name is shown.
		return elements(RunnableElement.class).stream().filter(r -> r.getModel().getShortName().equals(name)).findFirst().orElseThrow();
	}

	/** Answers the next dialog as a user does: the texts into its text fields in order, then OK. */
	private static void answer(String... texts) {
		// Texts are handed out one per Text control in the order Dialogs.controls returns them;
		// extra controls stay as they are and extra texts are ignored, so answer("1", "Wash")
		// fills the first two fields.
		Dialogs.whenDialog(shell -> {
			int i = 0;
			for (Control c : Dialogs.controls(shell))
				if (c instanceof Text t && i < texts.length)
					t.setText(texts[i++]);
			Dialogs.press(shell, "OK");
		});
	}

	/** Drags with the mouse from the point to the point (diagram coordinates), hovering first as a user does. */
	private static float[] center(float[] r) {
		// The midpoint of a rectangle given as two corners: {0,0,10,20} gives {5,10}.
		return new float[] { (r[0] + r[2]) / 2, (r[1] + r[3]) / 2 };
	}

	@Test
	public void openShowsTheBehaviourFromItOrOneOfItsRunnables() {
		assertTrue(Editors.active() instanceof RunnableEditor);
		assertEquals(List.of("Main10ms", "OnSpeedRx", "ServeCall", "ModeChange"),
				elements(RunnableElement.class).stream().map(r -> r.getModel().getShortName()).collect(Collectors.toList()));
		assertEquals(2, elements(InterRunnableVariableElement.class).size());
		assertEquals(5, elements(PortPrototypeElement.class).size());
		// Main10ms shows one RTE event and two access points.
		assertEquals(1, runnable("Main10ms").getRTEEventList().size());
		assertEquals(2, runnable("Main10ms").getAccessPointList().size());
		// Closes the editor and opens it again from the third runnable, ServeCall; the diagram
		// must still show the whole behaviour.
		close();
		assertTrue(ScriptRunner.getInstance().run("Open Runnable Diagram", new StructuredSelection(behavior.getRunnables().get(2))));
		assertSame(behavior, ((RunnableDiagram21) Editors.controller(Editors.active()).getDiagram()).getModel());
	}

	@Test
	public void clearClosesTheEditorAndRemovesTheLayout() {
		// The diagram layout is kept in the behaviour's extensions under runnable.diagram;
		// clearing must remove it and close the editor.
		assertNotNull(behavior.getExtensions().get("runnable.diagram"));
		assertTrue(ScriptRunner.getInstance().run("Clear Runnable Diagram", new StructuredSelection(behavior)));
		assertNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		assertNull(behavior.getExtensions().get("runnable.diagram"));
	}

	@Test
	public void editorLaysOutWithRunnableLayout1AndSaves() throws Exception {
		List<ILayout> layouts = ((RunnableDiagram21) controller.getDiagram()).getLayouts();
		assertEquals("Runnable layout 1", layouts.get(0).getName());
		RunnableElement main = runnable("Main10ms");
		Editors.select(controller);
		Editors.run(controller, "Reposition all Access/Points and RTEEvents");
		Editors.active().doSave(new NullProgressMonitor());
		// The saved text must contain the layout key, and the editor must be clean after the save.
		assertTrue(Models.saved(file()).contains("runnable.diagram"));
		assertFalse(Editors.active().isDirty());
		assertTrue(main.isVisible());
	}

	@Test
	public void createsRunnablesVariablesEventsAndImplementation() {
		Editors.select(controller);
		// Each answer is registered before the entry that opens its dialog; the new runnable
		// follows the four existing ones, at index 4.
		answer("1", "Wash");
		Editors.run(controller, "Create RunnableEntity");
		assertEquals("Wash", behavior.getRunnables().get(4).getShortName());
		assertEquals("Wash", behavior.getRunnables().get(4).getSymbol()); // the runnable's title in the diagram
		assertEquals(5, elements(RunnableElement.class).size());
		answer("1", "washCount");
		Editors.run(controller, "Create Inter RunnableVariable");
		// Two variables exist before, so the new one is at index 2.
		assertEquals("washCount", behavior.getInterRunnableVariables().get(2).getShortName());
		assertEquals(3, elements(InterRunnableVariableElement.class).size());
		answer("1", "WiperImpl");
		Editors.run(controller, "Create Implementation");
		// The implementation is looked for in the package that holds the behaviour.
		SwcImplementation impl = (SwcImplementation) ((ARPackage) behavior.eContainer()).getElements().stream()
				.filter(SwcImplementation.class::isInstance).findFirst().orElseThrow();
		assertSame(behavior, impl.getBehavior());
		RunnableElement wash = runnable("Wash");
		Editors.select(controller, wash);
		answer("1", "Every5ms", "0.005");
		Editors.run(controller, "Events", "Create Timing Event");
		// The period is compared exactly with 0.005, the value typed into the dialog.
		assertTrue(behavior.getEvents().stream().anyMatch(e -> e instanceof TimingEvent t && t.getStartOnEvent() == wash.getModel() && t.getPeriod() == 0.005));
		assertEquals(1, runnable("Wash").getRTEEventList().size());
	}

	@Test
	public void createsADataAccessToADataElementOfAPort() {
		Editors.select(controller, runnable("ModeChange"));
		Dialogs.answer(null, () -> Editors.run(controller, "Accesses", "Create Data Access"));
		// ModeChange is the runnable at index 3; its first read access is the one just created.
		DataReadAccess access = behavior.getRunnables().get(3).getDataReadAccess().get(0);
		assertEquals("SpeedIn", access.getDataElement().getRPortPrototype().getShortName());
		assertEquals("speed", access.getDataElement().getDataElementPrototype().getShortName());
		assertEquals("Rte_IRead_SpeedIn_speed", runnable("ModeChange").getAccessPointList().get(0).getTextElement().getText());
	}

	@Test
	public void editsTheVariablesARunnableReads() {
		Editors.select(controller, runnable("ModeChange"));
		Dialogs.answer(shell -> {
			Table read = Dialogs.all(shell, Table.class).get(0);
			// setChecked does not notify listeners, so a Selection event with detail CHECK is
			// sent, as a click on the check box would send.
			read.getItem(0).setChecked(true);
			Event check = new Event();
			check.detail = SWT.CHECK;
			read.notifyListeners(SWT.Selection, check);
			return "OK";
		});
		Editors.run(controller, "Edit Inter Runnable Variables");
		assertEquals(behavior.getInterRunnableVariables(), behavior.getRunnables().get(3).getReadVariables());
		assertTrue(behavior.getRunnables().get(3).getWrittenVariables().isEmpty());
	}

	@Test
	public void changesAnInterRunnableVariableToExplicit() {
		InterRunnableVariableElement irv = elements(InterRunnableVariableElement.class).get(0);
		// The first variable starts with the implicit approach.
		assertEquals(CommunicationApproachType.IMPLICIT, irv.getModel().getCommunicationApproach());
		Editors.select(controller, irv);
		Editors.run(controller, "Change to Explicit");
		assertEquals(CommunicationApproachType.EXPLICIT, ((InterRunnableVariable) irv.getModel()).getCommunicationApproach());
	}

	@Test
	public void createsTheCCodeFileOfARunnable() throws Exception {
		Editors.select(controller, runnable("Main10ms"));
		Editors.run(controller, "Implementation", "Create");
		IFile c = project.getFile("Main10ms.c");
		assertTrue(c.exists());
		// The file is named after the runnable, and the function name it must contain is
		// Wiper_Main10ms.
		assertTrue(c.readString().contains("void Wiper_Main10ms(void)"));
		// After the file exists, the Open entry of Implementation must be offered.
		assertNotNull(Editors.action(controller, "Implementation", "Open"));
	}

	@Test
	public void hidesAndShowsAllRteEvents() {
		Editors.select(controller);
		Editors.run(controller, "Hide all RTEEvents");
		// Collected after hiding, across all runnables; the same elements are checked again after
		// Show.
		List<RTEEventElement> events = elements(RunnableElement.class).stream().flatMap(r -> r.getRTEEventList().stream()).collect(Collectors.toList());
		assertEquals(4, events.size());
		assertTrue(events.stream().noneMatch(Element::isVisible));
		Editors.run(controller, "Show all RTEEvents");
		assertTrue(events.stream().allMatch(Element::isVisible));
	}

	@Test
	public void selectsTheRunnableInTheSoftwareExplorer() throws Exception {
		Editors.select(controller, runnable("ServeCall"));
		Editors.run(controller, "Select in Software View");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		Object selected = ((IStructuredSelection) page.findView(Models.SOFTWARE_EXPLORER).getSite().getSelectionProvider().getSelection()).getFirstElement();
		// The explorer may hold the runnable inside an IWrapper, so it is unwrapped before the
		// identity check.
		assertSame(behavior.getRunnables().get(2), selected instanceof IWrapper w ? w.getWrapped() : selected);
	}

	@Test
	public void opensTheCompositionDiagramOfTheComponent() {
		Editors.select(controller);
		Editors.run(controller, "Open Composition Diagram");
		// Polls for up to 5 s until the active editor has the composition editor's id.
		assertTrue(Workbench.waitUntil(() -> Editors.active().getEditorSite().getId().equals("com.calveria.autosar.diagram.compositonEditor21"), 5000));
	}

	@Test
	public void refusesASymbolThatIsNoCName() {
		RunnableElement main = runnable("Main10ms");
		// A name with a space is rejected; letters with an underscore are accepted.
		assertFalse(main.getTextValidator().isValid("bad name"));
		assertTrue(main.getTextValidator().isValid("Wiper_Main"));
		RunnableEntity orphan = autosar21.util.Autosar21Factory.eINSTANCE.createRunnableEntity();
		// A runnable created outside any model cannot be opened, so the action returns false.
		assertFalse(new com.calveria.autosar.diagram.runnable21.actions.OpenRunnableEditor().action(orphan));
	}

	@Test
	public void dragsToCreateAWrittenAndAReadVariable() {
		RunnableEntity serveCall = behavior.getRunnables().get(2);
		List<InterRunnableVariableElement> irvs = elements(InterRunnableVariableElement.class);
		float[] r = runnable("ServeCall").getRectangle();
		// Dragging from the middle of ServeCall's right edge to the first variable's centre makes
		// ServeCall write that variable.
		Editors.drag(controller, new float[] { r[2], (r[1] + r[3]) / 2 }, center(irvs.get(0).getRectangle()));
		assertEquals(List.of(behavior.getInterRunnableVariables().get(0)), serveCall.getWrittenVariables());
		float[] v = elements(InterRunnableVariableElement.class).get(1).getRectangle();
		// The drag starts a quarter of the way along the second variable's top edge: for
		// {40,10,80,30} that is (50,10); ending on ServeCall makes it read the variable.
		Editors.drag(controller, new float[] { v[0] + (v[2] - v[0]) / 4, v[1] }, center(runnable("ServeCall").getRectangle()));
		assertEquals(List.of(behavior.getInterRunnableVariables().get(1)), serveCall.getReadVariables());
	}

	@Test
	public void createsAndEditsTheModesDisablingAnEvent() {
		// Event 2 starts ServeCall and event 0 starts Main10ms, matching the event elements
		// selected below.
		RTEEvent onCall = behavior.getEvents().get(2), every10ms = behavior.getEvents().get(0);
		Editors.select(controller, runnable("ServeCall").getRTEEventList().get(0));
		Dialogs.whenDialog(shell -> {
			Dialogs.pick(shell, "ModeIn.wiperMode.SLOW");
			Dialogs.press(shell, "OK");
		});
		Editors.run(controller, "Exclusing Modes", "Create Mode Disabling Dependency");
		assertEquals("SLOW", onCall.getModeDependency().getDependentOnModes().get(0).getModeDeclaration().getShortName());
		// The model changes at once, but the element's list of excluding modes is polled for up to
		// 2 s.
		assertTrue(Workbench.waitUntil(() -> runnable("ServeCall").getRTEEventList().get(0).getExclusingModeList().size() == 1, 2000));
		Editors.select(controller, runnable("Main10ms").getRTEEventList().get(0));
		Dialogs.whenDialog(shell -> {
			Dialogs.pick(shell, "ModeIn.wiperMode.OFF", "ModeIn.wiperMode.FAST");
			Dialogs.press(shell, "OK");
		});
		Editors.run(controller, "Exclusing Modes", "Edit Mode Disabling Dependency");
		// The dependency must list the picked modes in the order they were picked.
		assertEquals(List.of("OFF", "FAST"), every10ms.getModeDependency().getDependentOnModes().stream().map(m -> m.getModeDeclaration().getShortName()).collect(Collectors.toList()));
	}

	@Test
	public void convertsAccessesAndSplitsAndMergesAVariable() {
		RunnableEntity main = behavior.getRunnables().get(0), serveCall = behavior.getRunnables().get(2);
		Editors.select(controller, runnable("Main10ms").getAccessPointList().stream().filter(a -> a.getModel() instanceof DataReadAccess).findFirst().orElseThrow());
		Editors.run(controller, "Convert to Explicit");
		// The converted read access leaves the read accesses and becomes one receive point.
		assertTrue(main.getDataReadAccess().isEmpty());
		assertEquals(1, main.getDataReceivePoints().size());
		AccessPointElement call = runnable("ServeCall").getAccessPointList().get(0);
		Editors.select(controller, call);
		Editors.run(controller, "Convert to Async");
		assertTrue(serveCall.getServerCallPoints().get(0) instanceof AsynchronousServerCallPoint);
		InterRunnableVariableElement irv = elements(InterRunnableVariableElement.class).get(0);
		Editors.select(controller, irv);
		Editors.run(controller, "Split InterRunnableVariable");
		// The variable element is looked up again after each action, and the split is undone by
		// Merge.
		assertTrue(elements(InterRunnableVariableElement.class).get(0).isSplit());
		Editors.select(controller, elements(InterRunnableVariableElement.class).get(0));
		Editors.run(controller, "Merge InterRunnableVariable");
		assertFalse(elements(InterRunnableVariableElement.class).get(0).isSplit());
	}

	@Test
	public void preferencePageSettingsApplyToANewDiagram() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String page = "com.calveria.autosar.diagram.runnable21.preferencePage";
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, page, new String[] { page }, null);
		// Not blocking, so open() returns and the test can work the page while the dialog is
		// shown.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			for (String label : new String[] { "Inherit common settings", "Show grid" }) {
				Button box = Dialogs.button(dialog.getShell(), label);
				// Each box is flipped and Selection is fired so the page records the change; the
				// asserts then expect inherit off and grid on.
				box.setSelection(!box.getSelection());
				box.notifyListeners(SWT.Selection, new Event());
			}
			Dialogs.press(dialog.getShell(), "Apply and Close");
			assertFalse(store.getBoolean("inherit_common"));
			assertTrue(store.getBoolean("show_grid"));
			// Reopens the diagram so that a new editor reads the stored settings.
			close();
			assertTrue(ScriptRunner.getInstance().run("Open Runnable Diagram", new StructuredSelection(behavior)));
			assertTrue(Editors.controller(Editors.active()).isGridVisible());
		} finally {
			// Restores both defaults even after a failed assertion.
			store.setToDefault("inherit_common");
			store.setToDefault("show_grid");
		}
	}
}
