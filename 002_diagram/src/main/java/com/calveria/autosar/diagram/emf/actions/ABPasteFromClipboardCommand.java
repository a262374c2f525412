package com.calveria.autosar.diagram.emf.actions;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandWrapper;
import org.eclipse.emf.common.command.StrictCompoundCommand;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CopyCommand;
import org.eclipse.emf.edit.command.PasteFromClipboardCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Pastes a copy of the clipboard into the owner, adding it through {@link AutosarAddCommand} so that the containment
 * feature is chosen from the owner and the pasted objects when none is given.
 */
public class ABPasteFromClipboardCommand extends PasteFromClipboardCommand {

	public ABPasteFromClipboardCommand(EditingDomain domain, Object owner, Object feature, int index) {
		super(domain, owner, feature, index, false);
	}

	public static Command create(EditingDomain domain, Object owner, Object feature) {
		return new ABPasteFromClipboardCommand(domain, owner, feature, CommandParameter.NO_INDEX);
	}

	@Override
	protected boolean prepare() {
		command = new StrictCompoundCommand();
		Command copyCommand = CopyCommand.create(domain, domain.getClipboard());
		command.append(copyCommand);
		command.append(new CommandWrapper() {
			@Override
			protected Command createCommand() {
				Command add = AutosarAddCommand.create(domain, owner, feature, copyCommand.getResult(), index);
				return add != null ? add : UnexecutableCommand.INSTANCE;
			}
		});
		return command.canExecute();
	}
}
