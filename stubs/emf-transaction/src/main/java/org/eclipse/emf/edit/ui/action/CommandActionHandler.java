/*
 * Stand-in for EMF Edit UI's CommandActionHandler (org.eclipse.emf.edit.ui is not to be had): an action that
 * builds a command for the selected objects and runs it on the editing domain's command stack.
 */
package org.eclipse.emf.edit.ui.action;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.BaseSelectionListenerAction;

public class CommandActionHandler extends BaseSelectionListenerAction {

	protected EditingDomain domain;
	protected Command command;

	public CommandActionHandler(EditingDomain domain, String label) {
		super(label);
		this.domain = domain;
	}

	public void setEditingDomain(EditingDomain domain) {
		this.domain = domain;
	}

	@Override
	public boolean updateSelection(IStructuredSelection selection) {
		// Unlike EMF, a null domain here disables the action without calling createCommand.
		command = domain == null ? UnexecutableCommand.INSTANCE : createCommand(selection.toList());
		return command.canExecute();
	}

	public Command createCommand(Collection<?> selection) {
		return UnexecutableCommand.INSTANCE;
	}

	@Override
	public void run() {
		if (domain != null && command != null) {
			domain.getCommandStack().execute(command);
		}
	}
}
