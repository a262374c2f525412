/* Stand-in for the maker's Simulink modeler (not to be had): its diagram editor. */
package com.geensoft.ab.simulink21.diagram.editor;

import com.geensoft.ab.simulink21.gpmodeller.GMInstance;
import com.geensoft.ab.simulink21.gpmodeller.GMModel;
import org.eclipse.ui.part.EditorPart;

public abstract class GPModelerEditor extends EditorPart {
	public abstract void updateDiagram(GMModel model, GMInstance instance);
}
