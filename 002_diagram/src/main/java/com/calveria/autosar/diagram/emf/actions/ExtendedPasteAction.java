/*
 * Paste action for the diagram editor that turns the current selection into a paste-from-clipboard
 * command. A single selected object becomes the target; otherwise the model of the active diagram
 * is used, found through the action bar contributor.
 */
package com.calveria.autosar.diagram.emf.actions;

import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.swt.diagrams.rcp.DiagramEditorActionBarContributor;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.ui.action.PasteAction;

public class ExtendedPasteAction extends PasteAction
{

	/**
	 * This field is read only in the fallback branch of createCommand.
	 */
	DiagramEditorActionBarContributor diag = null;

	public ExtendedPasteAction(DiagramEditorActionBarContributor diagramEditorActionBarContributor)
	{
		super();
		diag = diagramEditorActionBarContributor;
	}

	public Command createCommand(Collection<?> selection)
	{
		// The fallback branch also runs when domain is null, even with exactly one selected
		// object.
		if (selection.size() == 1 && domain != null)
		{
			return ABPasteFromClipboardCommand.create(domain, selection.iterator().next(), null);
		}
		else
		{
			// Without a single selected target, paste into the model of the active diagram
			ABDiagramEditor editor = (ABDiagramEditor) diag.getActiveEditor();
			return ABPasteFromClipboardCommand.create(domain, editor.getDiagramController().getDiagram().getModel(), null);
		}
	}
}
