/* Stand-in for EMF Edit UI's DeleteAction: deletes the selected objects from the model. */
package org.eclipse.emf.edit.ui.action;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.DeleteCommand;

public class DeleteAction extends CommandActionHandler {

	public DeleteAction() {
		super(null, "&Delete");
	}

	@Override
	public Command createCommand(Collection<?> selection) {
		return DeleteCommand.create(domain, selection);
	}
}
