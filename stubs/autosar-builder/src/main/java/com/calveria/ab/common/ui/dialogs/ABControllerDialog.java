/* Stand-in for AUTOSAR Builder's dialog showing the fields of a FieldGroupController. */
package com.calveria.ab.common.ui.dialogs;

import com.calveria.eclipse.dialogs.CustomDialog;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.controllers.FieldGroupController;

import org.eclipse.swt.widgets.Display;

public class ABControllerDialog extends CustomDialog {
	protected final FieldGroupController<?> fieldGroupController;

	public ABControllerDialog(String title, FieldGroupController<?> controller) {
		super(Display.getDefault().getActiveShell(), "AutosarBuilder", title, null, new IField[] { controller.createFields() });
		fieldGroupController = controller;
		fields[0].addPropertyChangeListener(e -> controller.updateModel(fields[0]));
	}

	@Override
	public boolean close() {
		fieldGroupController.dispose();
		return super.close();
	}
}
