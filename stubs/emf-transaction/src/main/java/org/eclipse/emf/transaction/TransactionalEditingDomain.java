/*
 * Stand-in for EMF Transaction's TransactionalEditingDomain (EMF Transaction is not to be had): an editing domain
 * over a ResourceSet whose changes must happen in a write transaction (startTransaction; one thread at a time,
 * nested on that thread); changing a loaded model outside one throws IllegalStateException. Its command stack runs
 * each command as an operation on the workbench's operation history, under the domain's undo context.
 */
package org.eclipse.emf.transaction;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.command.CommandStackListener;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.workspace.AbstractEMFOperation;

/**
 * Routes every non-touch change notification of the resource set to the active transaction of the
 * thread that holds the lock, and throws on any other change to a loaded resource; each
 * transaction takes the lock when it starts and releases it through end. In this stub it is a
 * class made with new, unlike EMF Transaction, where TransactionalEditingDomain is an interface
 * obtained from TransactionalEditingDomain.Factory.
 */
public class TransactionalEditingDomain extends AdapterFactoryEditingDomain {

	final List<ResourceSetListener> listeners = new CopyOnWriteArrayList<>();
	private final ReentrantLock lock = new ReentrantLock();
	private final IUndoContext undoContext = new ObjectUndoContext(this);
	private Transaction active;

	public TransactionalEditingDomain() {
		super(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE), null);
		commandStack = new HistoryCommandStack();
		resourceSet.eAdapters().add(new EditingDomainProvider(this));
		resourceSet.eAdapters().add(new EContentAdapter() {
			@Override
			public void notifyChanged(Notification notification) {
				super.notifyChanged(notification);
				observe(notification);
			}
		});
	}

	public void addResourceSetListener(ResourceSetListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeResourceSetListener(ResourceSetListener listener) {
		listeners.remove(listener);
	}

	/** The undo context of the operations run through this domain's command stack. */
	public IUndoContext getUndoContext() {
		// EMF Transaction's domain has no such method; there the workspace command stack's
		// getDefaultUndoContext gives the undo context.
		return undoContext;
	}

	/** Starts a write transaction, nested in the current thread's one if there is one; commit or roll it back. */
	public Transaction startTransaction(Map<?, ?> options) {
		// This stub takes only options and has no read-only transactions, unlike EMF Transaction,
		// whose startTransaction(boolean readOnly, Map options) is on
		// InternalTransactionalEditingDomain.
		Transaction parent = lock.isHeldByCurrentThread() ? active : null;
		lock.lock();
		return active = new Transaction(this, parent, options);
	}

	void end(Transaction transaction, Transaction parent) {
		if (active == transaction) {
			active = parent;
			lock.unlock();
		}
	}

	private void observe(Notification notification) {
		if (notification.isTouch()) {
			return;
		}
		if (lock.isHeldByCurrentThread() && active != null) {
			active.notifications.add(notification);
			return;
		}
		Object notifier = notification.getNotifier();
		Resource resource = notifier instanceof EObject object ? object.eResource()
				: notifier instanceof Resource r && notification.getFeatureID(Resource.class) == Resource.RESOURCE__CONTENTS ? r
				: null;
		if (resource instanceof Resource.Internal internal && resource.isLoaded() && !internal.isLoading()) {
			throw new IllegalStateException("Cannot modify resource set without a write transaction");
		}
	}

	/** Command stack over the operation history: each command runs in a transaction and is undone by its operation. */
	private class HistoryCommandStack implements CommandStack, IOperationHistoryListener {

		private final IOperationHistory history = OperationHistoryFactory.getOperationHistory();
		private final List<CommandStackListener> stackListeners = new CopyOnWriteArrayList<>();
		private Command mostRecent;

		private class CommandOperation extends AbstractEMFOperation {

			final Command command;

			CommandOperation(Command command) {
				super(TransactionalEditingDomain.this, command.getLabel());
				this.command = command;
				addContext(undoContext);
			}

			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) {
				command.execute();
				return Status.OK_STATUS;
			}
		}

		public void execute(Command command) {
			if (command != null && command.canExecute()) {
				try {
					history.execute(new CommandOperation(command), null, null);
					mostRecent = command;
				} catch (ExecutionException e) {
					Platform.getLog(TransactionalEditingDomain.class).error("Command failed", e);
				}
			}
		}

		public boolean canUndo() {
			return history.canUndo(undoContext);
		}

		public void undo() {
			run(true);
		}

		public boolean canRedo() {
			return history.canRedo(undoContext);
		}

		public void redo() {
			run(false);
		}

		private void run(boolean undo) {
			try {
				IStatus status = undo ? history.undo(undoContext, null, null) : history.redo(undoContext, null, null);
				mostRecent = status.isOK() ? command(undo ? history.getRedoOperation(undoContext) : history.getUndoOperation(undoContext)) : mostRecent;
			} catch (ExecutionException e) {
				Platform.getLog(TransactionalEditingDomain.class).error("Undo/redo failed", e);
			}
		}

		private Command command(IUndoableOperation operation) {
			return operation instanceof CommandOperation commandOperation ? commandOperation.command : null;
		}

		public Command getUndoCommand() {
			return command(history.getUndoOperation(undoContext));
		}

		public Command getRedoCommand() {
			return command(history.getRedoOperation(undoContext));
		}

		public Command getMostRecentCommand() {
			return mostRecent;
		}

		public void flush() {
			history.dispose(undoContext, true, true, false);
		}

		public void addCommandStackListener(CommandStackListener listener) {
			if (stackListeners.isEmpty()) {
				history.addOperationHistoryListener(this);
			}
			stackListeners.add(listener);
		}

		public void removeCommandStackListener(CommandStackListener listener) {
			stackListeners.remove(listener);
			if (stackListeners.isEmpty()) {
				history.removeOperationHistoryListener(this);
			}
		}

		public void historyNotification(OperationHistoryEvent event) {
			int type = event.getEventType();
			if ((type == OperationHistoryEvent.DONE || type == OperationHistoryEvent.UNDONE || type == OperationHistoryEvent.REDONE)
					&& event.getOperation().hasContext(undoContext)) {
				for (CommandStackListener listener : stackListeners) {
					listener.commandStackChanged(new EventObject(this));
				}
			}
		}
	}
}
