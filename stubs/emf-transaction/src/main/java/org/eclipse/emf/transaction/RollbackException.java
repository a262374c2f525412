/* Stand-in for EMF Transaction's RollbackException: a transaction was rolled back instead of committed. */
package org.eclipse.emf.transaction;

import org.eclipse.core.runtime.IStatus;

public class RollbackException extends Exception {

	private static final long serialVersionUID = 1L;

	private final IStatus status;

	public RollbackException(IStatus status) {
		super(status.getMessage(), status.getException());
		this.status = status;
	}

	public IStatus getStatus() {
		return status;
	}
}
