/* Stand-in for the maker's SWT diagram library (com.calveria.swt): the input of a diagram editor, the model shown, with
 * the undo context of the editor's operations. */
package com.calveria.swt.diagrams.rcp;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class DiagramEditorInput<T> implements IEditorInput {
	protected T model;
	protected String name, toolTip;
	public IUndoContext undoContext;

	public DiagramEditorInput(T model, String name, String toolTip) {
		this.model = model;
		this.name = name;
		this.toolTip = toolTip;
		undoContext = new ObjectUndoContext(this, name);
	}

	public T getModel() {
		return model;
	}

	public String getName() {
		return name;
	}

	public String getToolTipText() {
		return toolTip;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public <A> A getAdapter(Class<A> adapter) {
		return adapter.isInstance(model) ? adapter.cast(model) : null;
	}

	public boolean equals(Object o) {
		return o instanceof DiagramEditorInput<?> && ((DiagramEditorInput<?>) o).model == model;
	}

	public int hashCode() {
		return System.identityHashCode(model);
	}
}
