/*
 * Stand-in for EMF Workspace's AbstractEMFOperation (EMF Workspace is not to be had): an undoable operation for the
 * workbench's operation history whose doExecute runs in a write transaction of the editing domain; the recorded
 * changes undo and redo it (in transactions marked as undo/redo). A result of ERROR or CANCEL rolls back. Executed
 * within another transaction, its changes belong to that one: it then leaves its undo contexts.
 */
package org.eclipse.emf.workspace;

import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public abstract class AbstractEMFOperation extends AbstractOperation {

	private final TransactionalEditingDomain domain;
	private final Map<?, ?> options;
	private ChangeDescription change;

	public AbstractEMFOperation(TransactionalEditingDomain domain, String label) {
		this(domain, label, null);
	}

	public AbstractEMFOperation(TransactionalEditingDomain domain, String label, Map<?, ?> options) {
		super(label);
		this.domain = domain;
		this.options = options;
	}

	protected abstract IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException;

	public TransactionalEditingDomain getEditingDomain() {
		return domain;
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		Transaction transaction = domain.startTransaction(options);
		IStatus status;
		try {
			status = doExecute(monitor, info);
		} catch (ExecutionException | RuntimeException | Error e) {
			transaction.rollback();
			throw e;
		}
		if (status.getSeverity() >= IStatus.ERROR) {
			transaction.rollback();
			return status;
		}
		try {
			transaction.commit();
		} catch (RollbackException e) {
			return e.getStatus();
		}
		if (transaction.isNested()) {
			for (IUndoContext context : getContexts()) {
				removeContext(context);
			}
		} else {
			change = transaction.getChangeDescription();
		}
		return status;
	}

	@Override
	public boolean canUndo() {
		return change != null;
	}

	@Override
	public boolean canRedo() {
		return change != null;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return undoRedo();
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return undoRedo();
	}

	private IStatus undoRedo() throws ExecutionException {
		Transaction transaction = domain.startTransaction(Map.of(Transaction.OPTION_IS_UNDO_REDO_TRANSACTION, Boolean.TRUE));
		try {
			change.applyAndReverse();
		} catch (RuntimeException e) {
			transaction.rollback();
			throw new ExecutionException("Undo/redo failed", e);
		}
		try {
			transaction.commit();
		} catch (RollbackException e) {
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}
}
