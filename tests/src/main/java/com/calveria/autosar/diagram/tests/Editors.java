package com.calveria.autosar.diagram.tests;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.rcp.AbstractDiagramEditor;
import com.calveria.swt.geometry.Transformation;

/** Diagram editors as a user drives them: the open editor, its selection, its context menu's actions. */
public final class Editors {

	private Editors() {
	}

	public static IEditorPart active() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}

	public static DiagramController controller(IEditorPart editor) {
		return ((AbstractDiagramEditor) editor).getDiagramController();
	}

	/** Selects the elements as a click (or Ctrl+click) would; none selects the diagram itself. */
	public static void select(DiagramController controller, Element... elements) {
		controller.setSelectedElements(Arrays.asList(elements));
	}

	/** The context menu entry at the label path (sub-menu labels, then the entry's), for the current selection. */
	public static Action action(DiagramController controller, String... path) {
		List<Action> actions = controller.getToolManager().getActions();
		Action found = null;
		for (String label : path) {
			found = actions.stream().filter(a -> label.equals(a.getLabel())).findFirst().orElseThrow(() -> new AssertionError(
					"no menu entry '" + label + "' in " + labels(controller)));
			actions = found.getActions();
		}
		return found;
	}

	/** Runs the context menu entry at the label path as clicking it does (through the editor's action executer). */
	public static void run(DiagramController controller, String... path) {
		controller.getActionExecuter().executeAction(action(controller, path));
	}

	/** Drags with the mouse (button 1) from the point to the point, in diagram coordinates, hovering over the start first as a
	 * user does (elements show their drag handles then); lets the editor show the change. */
	public static void drag(DiagramController controller, float[] from, float[] to) {
		mouse(controller, from, SWT.MouseMove, SWT.MouseDown);
		mouse(controller, new float[] { (from[0] + to[0]) / 2, (from[1] + to[1]) / 2 }, SWT.MouseMove);
		mouse(controller, to, SWT.MouseMove, SWT.MouseUp);
		Workbench.waitUntil(() -> false, 200);
	}

	/** Sends the mouse events (button 1) at the point, in diagram coordinates, to the diagram's canvas. */
	public static void mouse(DiagramController controller, float[] at, int... types) {
		float[] p = at.clone();
		Transformation.transform(controller.getTransformationMatrix(), p);
		for (int type : types) {
			Event e = new Event();
			e.x = Math.round(p[0]);
			e.y = Math.round(p[1]);
			e.button = 1;
			controller.getControl().notifyListeners(type, e);
		}
	}

	public static List<String> labels(DiagramController controller) {
		return controller.getToolManager().getActions().stream().map(Action::getLabel).collect(Collectors.toList());
	}
}
