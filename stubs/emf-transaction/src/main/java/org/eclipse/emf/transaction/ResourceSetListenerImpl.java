/* Stand-in for EMF Transaction's ResourceSetListenerImpl: a listener doing nothing, filtering out touches. */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.Command;

/**
 * Unlike EMF Transaction's class, this stub lacks isPrecommitOnly, isAggregatePrecommitListener
 * and getTarget.
 */
public class ResourceSetListenerImpl implements ResourceSetListener {

	private final NotificationFilter filter;

	public ResourceSetListenerImpl() {
		this(NotificationFilter.NOT_TOUCH);
	}

	public ResourceSetListenerImpl(NotificationFilter filter) {
		this.filter = filter;
	}

	public NotificationFilter getFilter() {
		return filter;
	}

	public Command transactionAboutToCommit(ResourceSetChangeEvent event) throws RollbackException {
		return null;
	}

	public void resourceSetChanged(ResourceSetChangeEvent event) {
	}

	public boolean isPostcommitOnly() {
		return false;
	}
}
