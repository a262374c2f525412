/* Stand-in for AUTOSAR Builder's tree field whose items are paths from a root (children computed from a path). */
package com.calveria.ab.common.ui.dialogs.fields;

import com.calveria.eclipse.dialogs.IFactory;
import com.calveria.eclipse.dialogs.TreeField;
import com.calveria.eclipse.dialogs.ValueField;
import com.calveria.swt.actions.Action;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class TreeFieldPath<T> extends ValueField<List<T>> {
	private boolean canDragAndDrop;
	private final PathTree tree = new PathTree();

	public TreeFieldPath(String label) {
		this(label, null);
	}

	public TreeFieldPath(String label, List<T> roots) {
		super(label, roots == null ? new ArrayList<>() : roots, null);
		tree.setValue(paths(new ArrayList<>(), value));
		tree.addPropertyChangeListener(e -> propertyChanged(e.getPropertyName(), e.getOldValue(), e.getNewValue()));
	}

	private class PathTree extends TreeField<List<T>> {
		PathTree() {
			super(TreeFieldPath.this.label, null, null);
		}

		@Override
		public List<List<T>> getChildren(List<T> path) {
			return paths(path, TreeFieldPath.this.getChildren(path));
		}

		@Override
		public List<T> getParent(List<T> path) {
			return path.size() > 1 ? path.subList(0, path.size() - 1) : null;
		}

		@Override
		public String getText(List<T> path) {
			return TreeFieldPath.this.getText(path);
		}

		@Override
		public Image getImage(List<T> path) {
			return TreeFieldPath.this.getImage(path);
		}

		Tree widget() {
			return treeWidget;
		}
	}

	private static <T> List<List<T>> paths(List<T> prefix, List<T> children) {
		List<List<T>> result = new ArrayList<>();
		if (children != null)
			for (T child : children) {
				List<T> p = new ArrayList<>(prefix);
				p.add(child);
				result.add(p);
			}
		return result;
	}

	public List<T> getChildren(List<T> path) {
		return new ArrayList<>();
	}

	public String getText(List<T> path) {
		return path.isEmpty() ? "" : String.valueOf(path.get(path.size() - 1));
	}

	public Image getImage(List<T> path) {
		return null;
	}

	/** Text dragged for a path. */
	public String getDndText(List<T> path) {
		return getText(path);
	}

	public void setCanDragAndDrop(boolean canDragAndDrop) {
		this.canDragAndDrop = canDragAndDrop;
	}

	@Override
	public void setValue(List<T> roots) {
		super.setValue(roots == null ? new ArrayList<>() : roots);
		tree.setValue(paths(new ArrayList<>(), value));
	}

	/** The selected path (empty when none). */
	public List<T> getSelectionPath() {
		List<T> path = tree.getSelection();
		return path == null ? new ArrayList<>() : new ArrayList<>(path);
	}

	public void setSelectionPath(List<T> path) {
		tree.setSelections(path == null || path.isEmpty() ? new ArrayList<>() : List.of(new ArrayList<>(path)));
	}

	public void setMultiple(boolean multiple) {
		tree.setMultiple(multiple);
	}

	public List<List<T>> getSelectionPaths() {
		return tree.getSelections();
	}

	/** The last elements of the selected paths. */
	public List<T> getSelections() {
		List<T> result = new ArrayList<>();
		for (List<T> p : tree.getSelections())
			result.add(p.get(p.size() - 1));
		return result;
	}

	/** The last element of the selected path. */
	public T getSelection() {
		List<T> path = tree.getSelection();
		return path == null || path.isEmpty() ? null : path.get(path.size() - 1);
	}

	@Override
	public void addAction(Action action) {
		tree.addAction(action);
	}

	@Override
	public void setActionExecuter(Object executer) {
		tree.setActionExecuter(executer);
	}

	@Override
	public void setTooltip(String tooltip) {
		tree.setTooltip(tooltip);
	}

	public void createWidgets(Composite parent, IFactory factory) {
		tree.createWidgets(parent, factory);
		if (!canDragAndDrop)
			return;
		DragSource source = new DragSource(tree.widget(), DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK);
		source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		source.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				event.doit = !getSelectionPath().isEmpty();
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = getDndText(getSelectionPath());
			}
		});
	}
}
