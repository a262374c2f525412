/* Stand-in for the maker's Simulink modeler (not to be had): its diagram editor, showing only the model it is opened on and
 * the system and block it shows. */
package com.geensoft.ab.simulink21.diagram.editor;

import com.geensoft.ab.simulink21.gpmodeller.GMInstance;
import com.geensoft.ab.simulink21.gpmodeller.GMModel;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

public class GPModelerEditor extends EditorPart {
	private Label label;

	/** Shows the system with the block selected. */
	public void updateDiagram(GMModel model, GMInstance instance) {
		label.setText(getTitleToolTip() + "\nSystem " + model + ", block " + instance + " selected");
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		setTitleToolTip(input.getToolTipText());
	}

	@Override
	public void createPartControl(Composite parent) {
		label = new Label(parent, SWT.NONE);
		label.setText(getTitleToolTip());
	}

	@Override
	public void setFocus() {
		label.getParent().setFocus();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
