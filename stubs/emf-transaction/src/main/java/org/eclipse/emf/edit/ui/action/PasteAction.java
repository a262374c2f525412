/* Stand-in for EMF Edit UI's PasteAction: pastes the editing domain's clipboard into the single selected object. */
package org.eclipse.emf.edit.ui.action;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.command.PasteFromClipboardCommand;

public class PasteAction extends CommandActionHandler {

	public PasteAction() {
		// Fixed label; EMF loads it localized.
		super(null, "&Paste");
	}

	@Override
	public Command createCommand(Collection<?> selection) {
		return selection.size() == 1 ? PasteFromClipboardCommand.create(domain, selection.iterator().next(), null)
				: UnexecutableCommand.INSTANCE;
	}
}
