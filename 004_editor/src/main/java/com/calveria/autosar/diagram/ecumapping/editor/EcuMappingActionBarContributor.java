/*
 * Turns off delete, copy, cut and paste in the ECU mapping diagram editor's action bars.
 */
package com.calveria.autosar.diagram.ecumapping.editor;

import com.calveria.swt.diagrams.rcp.DiagramEditorActionBarContributor;

import org.eclipse.emf.edit.ui.action.DeleteAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

public class EcuMappingActionBarContributor extends DiagramEditorActionBarContributor
{
	@Override
	public void init(IActionBars actionBars)
	{
		// Runs first so the changes below are applied after the inherited setup.
		super.init(actionBars);
		// Overide delete action to prevent default behavior
		deleteAction = new DeleteAction()
		{
			@Override
			public boolean isEnabled()
			{
				return false;
			}
		};
		// Registering under the workbench's global Delete id sends the Delete command to this
		// action, which always reports itself disabled.
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
		copyAction.setEnabled(false);
		cutAction.setEnabled(false);
		pasteAction.setEnabled(false);
	}
}
