package com.calveria.autosar.diagram.tests;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.rcp.AbstractDiagramEditor;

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

	public static List<String> labels(DiagramController controller) {
		return controller.getToolManager().getActions().stream().map(Action::getLabel).collect(Collectors.toList());
	}
}
