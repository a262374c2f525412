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
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.swcomponent.implementation.SwcImplementation;
import autosar21.swcomponent.internalbehavior.InternalBehavior;
import autosar21.swcomponent.internalbehavior.RunnableEntity;
import autosar21.swcomponent.internalbehavior.interrunnablecommunication.CommunicationApproachType;
import autosar21.swcomponent.internalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar21.swcomponent.internalbehavior.rteevents.TimingEvent;

import com.calveria.ab.host.ExplorerView;
import com.calveria.autosar.diagram.layout.ILayout;
import com.calveria.commons.treeviewer.IWrapper;
import com.calveria.autosar.diagram.runnable21.editors.RunnableDiagram21;
import com.calveria.autosar.diagram.runnable21.editors.RunnableEditor;
import com.calveria.autosar.diagram.runnable21.elements.InterRunnableVariableElement;
import com.calveria.autosar.diagram.runnable21.elements.PortPrototypeElement;
import com.calveria.autosar.diagram.runnable21.elements.RTEEventElement;
import com.calveria.autosar.diagram.runnable21.elements.RunnableElement;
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
		ExplorerView view = (ExplorerView) Models.explorer(Models.SOFTWARE_EXPLORER);
		ARPackage pkg = (ARPackage) ((EObject) view.resourcesOf(project, file()).get(0).getContents().get(0)).eContents().get(0);
		behavior = (InternalBehavior) pkg.getElements().get(1);
		Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		window.forceActive();
		Workbench.waitUntil(() -> Display.getCurrent().getActiveShell() == window, 2000);
		assertTrue(ScriptRunner.getInstance().run("Open Runnable Diagram", new StructuredSelection(behavior)));
		controller = Editors.controller(Editors.active());
	}

	@AfterEach
	public void close() {
		Workbench.waitUntil(() -> false, 200);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	private IFile file() {
		return project.getFile("Wiper21.arxml");
	}

	private <T extends Element> List<T> elements(Class<T> type) {
		return controller.getDiagram().getElements().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	private RunnableElement runnable(String name) {
		return elements(RunnableElement.class).stream().filter(r -> r.getModel().getShortName().equals(name)).findFirst().orElseThrow();
	}

	/** Answers the next dialog: types the texts into its text fields in order, then presses its first (OK) button. */
	private static void answer(String... texts) {
		Display display = Display.getCurrent();
		Shell main = display.getActiveShell();
		display.timerExec(300, new Runnable() {
			public void run() {
				Shell shell = display.getActiveShell();
				if (shell == null || shell == main) {
					display.timerExec(100, this);
					return;
				}
				List<Control> controls = new java.util.ArrayList<>();
				collect(shell, controls);
				int i = 0;
				for (Control c : controls) {
					if (c instanceof Text t && i < texts.length)
						t.setText(texts[i++]);
				}
				for (Control c : controls) {
					if (c instanceof Button b && ("OK".equals(b.getText()) || "&OK".equals(b.getText()))) {
						b.notifyListeners(SWT.Selection, null);
						return;
					}
				}
			}
		});
	}

	private static void collect(Composite parent, List<Control> controls) {
		for (Control c : parent.getChildren()) {
			controls.add(c);
			if (c instanceof Composite comp)
				collect(comp, controls);
		}
	}

	@Test
	public void openShowsTheBehaviourFromItOrOneOfItsRunnables() {
		assertTrue(Editors.active() instanceof RunnableEditor);
		assertEquals(List.of("Main10ms", "OnSpeedRx", "ServeCall", "ModeChange"),
				elements(RunnableElement.class).stream().map(r -> r.getModel().getShortName()).collect(Collectors.toList()));
		assertEquals(2, elements(InterRunnableVariableElement.class).size());
		assertEquals(5, elements(PortPrototypeElement.class).size());
		assertEquals(1, runnable("Main10ms").getRTEEventList().size());
		assertEquals(2, runnable("Main10ms").getAccessPointList().size());
		close();
		assertTrue(ScriptRunner.getInstance().run("Open Runnable Diagram", new StructuredSelection(behavior.getRunnables().get(2))));
		assertSame(behavior, ((RunnableDiagram21) Editors.controller(Editors.active()).getDiagram()).getModel());
	}

	@Test
	public void clearClosesTheEditorAndRemovesTheLayout() {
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
		assertTrue(Models.saved(file()).contains("runnable.diagram"));
		assertFalse(Editors.active().isDirty());
		assertTrue(main.isVisible());
	}

	@Test
	public void createsRunnablesVariablesEventsAndImplementation() {
		Editors.select(controller);
		answer("1", "Wash");
		Editors.run(controller, "Create RunnableEntity");
		assertEquals("Wash", behavior.getRunnables().get(4).getShortName());
		assertEquals(5, elements(RunnableElement.class).size());
		answer("1", "washCount");
		Editors.run(controller, "Create Inter RunnableVariable");
		assertEquals("washCount", behavior.getInterRunnableVariables().get(2).getShortName());
		assertEquals(3, elements(InterRunnableVariableElement.class).size());
		answer("1", "WiperImpl");
		Editors.run(controller, "Create Implementation");
		SwcImplementation impl = (SwcImplementation) ((ARPackage) behavior.eContainer()).getElements().stream()
				.filter(SwcImplementation.class::isInstance).findFirst().orElseThrow();
		assertSame(behavior, impl.getBehavior());
		RunnableElement wash = runnable("Wash");
		Editors.select(controller, wash);
		answer("1", "Every5ms");
		Editors.run(controller, "Events", "Create Timing Event");
		assertTrue(behavior.getEvents().stream().anyMatch(e -> e instanceof TimingEvent && e.getStartOnEvent() == wash.getModel()));
		assertEquals(1, runnable("Wash").getRTEEventList().size());
	}

	@Test
	public void changesAnInterRunnableVariableToExplicit() {
		InterRunnableVariableElement irv = elements(InterRunnableVariableElement.class).get(0);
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
		assertTrue(c.readString().contains("void Wiper_Main10ms(void)"));
		assertNotNull(Editors.action(controller, "Implementation", "Open"));
	}

	@Test
	public void hidesAndShowsAllRteEvents() {
		Editors.select(controller);
		Editors.run(controller, "Hide all RTEEvents");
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
		assertSame(behavior.getRunnables().get(2), selected instanceof IWrapper w ? w.getWrapped() : selected);
	}

	@Test
	public void opensTheCompositionDiagramOfTheComponent() {
		Editors.select(controller);
		Editors.run(controller, "Open Composition Diagram");
		assertTrue(Workbench.waitUntil(() -> Editors.active().getEditorSite().getId().equals("com.calveria.autosar.diagram.compositonEditor21"), 5000));
	}

	@Test
	public void refusesASymbolThatIsNoCName() {
		RunnableElement main = runnable("Main10ms");
		assertFalse(main.getTextValidator().isValid("bad name"));
		assertTrue(main.getTextValidator().isValid("Wiper_Main"));
		RunnableEntity orphan = autosar21.util.Autosar21Factory.eINSTANCE.createRunnableEntity();
		assertFalse(new com.calveria.autosar.diagram.runnable21.actions.OpenRunnableEditor().action(orphan));
	}
}
