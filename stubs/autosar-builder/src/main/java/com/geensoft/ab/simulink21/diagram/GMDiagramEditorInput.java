/* Stand-in for the maker's Simulink modeler (not to be had): the input of its diagram editor. */
package com.geensoft.ab.simulink21.diagram;

import autosar21.swcomponent.composition.CompositionType;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class GMDiagramEditorInput<T> implements IEditorInput {
	public IUndoContext undoContext;
	private final String name;
	private final String toolTip;

	public GMDiagramEditorInput(T model, String mdlFile, String name, String toolTip, CompositionType topLevel, Object importer) {
		this.name = name;
		this.toolTip = toolTip;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return toolTip;
	}

	@Override
	public <A> A getAdapter(Class<A> adapter) {
		return null;
	}
}
