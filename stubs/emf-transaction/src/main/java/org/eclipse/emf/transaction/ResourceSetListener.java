/*
 * Stand-in for EMF Transaction's ResourceSetListener: told of a root transaction's notifications (those its filter
 * lets through) before it commits, where it may return a trigger command to run in it, and after it committed.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.Command;

public interface ResourceSetListener {

	NotificationFilter getFilter();

	Command transactionAboutToCommit(ResourceSetChangeEvent event) throws RollbackException;

	void resourceSetChanged(ResourceSetChangeEvent event);

	boolean isPostcommitOnly();
}
