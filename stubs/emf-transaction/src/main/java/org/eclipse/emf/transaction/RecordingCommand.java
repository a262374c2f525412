/*
 * Stand-in for EMF Transaction's RecordingCommand: a command whose doExecute changes the model directly (within the
 * running transaction); the changes are recorded so that the command can be undone and redone.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;

public abstract class RecordingCommand extends AbstractCommand {

	private final TransactionalEditingDomain domain;
	private ChangeDescription change;

	public RecordingCommand(TransactionalEditingDomain domain) {
		this.domain = domain;
	}

	protected abstract void doExecute();

	@Override
	protected boolean prepare() {
		return true;
	}

	public void execute() {
		ChangeRecorder recorder = new ChangeRecorder(domain.getResourceSet());
		try {
			doExecute();
		} finally {
			change = recorder.endRecording();
			recorder.dispose();
		}
	}

	@Override
	public boolean canUndo() {
		return change != null;
	}

	@Override
	public void undo() {
		change.applyAndReverse();
	}

	public void redo() {
		change.applyAndReverse();
	}
}
