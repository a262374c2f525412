/*
 * Declares a drop hook that takes a related element, a paste flag, the diagram editor and a float
 * array, and gives access to a model object.
 */
package com.calveria.autosar.diagram.emf.copypaste;

import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABElement;

public interface CopyPasteInterface
{

	public abstract boolean performDrop(ABElement<?> related, boolean paste, ABDiagramEditor editor, float[] ctr);

	public abstract Object getModel();

}
