/*
 * Editor input for a diagram model whose name and tooltip can be replaced after construction;
 * equality uses model identity and sometimes the name.
 */
package com.calveria.autosar.diagram.commons;

import com.calveria.swt.diagrams.rcp.DiagramEditorInput;

/**
 * Diagram editor input whose name and tooltip can be changed.
 */
public class ABDiagramEditorInput<T> extends DiagramEditorInput<T> {

	public ABDiagramEditorInput(T editorModel, String name, String toolTip) {
		
		super(editorModel, name, toolTip);
	}

	public void setName(String newName) {
		this.name = newName;
	}
	
	public void setToolTipText(String newToolTip) {
		this.toolTip = newToolTip;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof DiagramEditorInput<?>) {
			DiagramEditorInput<?> input = (DiagramEditorInput<?>) obj;
			// Models are compared by reference, not by equals().
			boolean equal = input.getModel() == this.model;
			// Names are compared only when this name is non-null and the other's is not empty;
			// otherwise the shared model alone decides.
			if (equal && this.getName() != null && !"".equals(input.getName())) {
				equal &= this.getName().equals(input.getName());
			}
			return equal;
		}
		return false;
	}
}
