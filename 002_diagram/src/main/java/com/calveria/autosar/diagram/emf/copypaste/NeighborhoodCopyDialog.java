/*
 * Dialog built on a field group controller that lets the user choose related objects for a
 * neighborhood copy.
 */
package com.calveria.autosar.diagram.emf.copypaste;

import com.calveria.ab.common.ui.dialogs.ABControllerDialog;
import com.calveria.eclipse.dialogs.controllers.FieldGroupController;

import java.util.List;

public class NeighborhoodCopyDialog extends ABControllerDialog
{

	public NeighborhoodCopyDialog(String dialogTitle, FieldGroupController<?> controller)
	{
		super(dialogTitle, controller);
	}

	public List<RelatedObject> getSelectedElements()
	{
		// This works only when the controller passed in is a RelatedObjectListController;
		// otherwise the cast throws.
		return ((RelatedObjectListController) fieldGroupController).getSelection();
	}
}
