/*
 * Stand-in for EMF Transaction's Transaction (EMF Transaction is not to be had): a write transaction of a
 * TransactionalEditingDomain. It records its changes (ChangeRecorder) and the notifications they raise; a nested
 * transaction shares its root's notifications. Committing the root runs the pre-commit listeners' trigger commands
 * in it, then tells the post-commit listeners; a failure rolls the changes back and raises RollbackException.
 */
package org.eclipse.emf.transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;

public class Transaction {

	public static final String OPTION_IS_UNDO_REDO_TRANSACTION = "is_undo_redo_transaction";

	private final TransactionalEditingDomain domain;
	private final Transaction parent;
	private final Map<Object, Object> options = new HashMap<>();
	final List<Notification> notifications;
	private final int mark;
	private final ChangeRecorder recorder;
	private ChangeDescription change;

	Transaction(TransactionalEditingDomain domain, Transaction parent, Map<?, ?> options) {
		this.domain = domain;
		this.parent = parent;
		if (options != null) {
			this.options.putAll(options);
		}
		notifications = parent == null ? new ArrayList<>() : parent.notifications;
		mark = notifications.size();
		recorder = new ChangeRecorder(domain.getResourceSet());
	}

	public Map<?, ?> getOptions() {
		return options;
	}

	public boolean isNested() {
		return parent != null;
	}

	/** The changes made in this transaction, known once it is committed. */
	public ChangeDescription getChangeDescription() {
		return change;
	}

	public void commit() throws RollbackException {
		if (parent == null && !Boolean.TRUE.equals(options.get(OPTION_IS_UNDO_REDO_TRANSACTION))) {
			try {
				List<Command> triggers = new ArrayList<>();
				for (ResourceSetListener listener : domain.listeners) {
					List<Notification> filtered = filter(listener);
					Command trigger = listener.isPostcommitOnly() || filtered.isEmpty() ? null
							: listener.transactionAboutToCommit(new ResourceSetChangeEvent(domain, this, filtered));
					if (trigger != null) {
						triggers.add(trigger);
					}
				}
				for (Command trigger : triggers) {
					if (trigger.canExecute()) {
						trigger.execute();
					}
				}
			} catch (RollbackException e) {
				rollback();
				throw e;
			} catch (RuntimeException e) {
				rollback();
				throw new RollbackException(new Status(IStatus.ERROR, "org.eclipse.emf.transaction", String.valueOf(e), e));
			}
		}
		change = close();
		if (parent == null) {
			for (ResourceSetListener listener : domain.listeners) {
				List<Notification> filtered = filter(listener);
				try {
					if (!filtered.isEmpty()) {
						listener.resourceSetChanged(new ResourceSetChangeEvent(domain, this, filtered));
					}
				} catch (RuntimeException e) {
					Platform.getLog(Transaction.class).error("Post-commit listener failed", e);
				}
			}
		}
	}

	/** Undoes the changes of this transaction and forgets their notifications. */
	public void rollback() {
		recorder.endRecording().apply();
		notifications.subList(mark, notifications.size()).clear();
		close();
	}

	private ChangeDescription close() {
		ChangeDescription description = recorder.endRecording();
		recorder.dispose();
		domain.end(this, parent);
		return description;
	}

	private List<Notification> filter(ResourceSetListener listener) {
		NotificationFilter filter = listener.getFilter();
		return notifications.stream().filter(n -> filter == null || filter.matches(n)).toList();
	}
}
