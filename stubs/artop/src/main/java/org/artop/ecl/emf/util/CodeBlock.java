/* Stand-in for Artop's CodeBlock: a block of code run in a write transaction of its context object's domain. */
package org.artop.ecl.emf.util;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;

public final class CodeBlock {

	private CodeBlock() {
	}

	public abstract static class ReturnVoid {

		private final Object context;

		public ReturnVoid(Object context) {
			this.context = context;
		}

		public abstract void block();

		/** Runs the block in a write transaction (not recorded for undo), directly when the context has no domain. */
		public void execRW(String label) {
			TransactionalEditingDomain domain = WorkspaceEditingDomainUtil.getEditingDomain(context);
			if (domain == null) {
				block();
				return;
			}
			try {
				new AbstractEMFOperation(domain, label) {
					@Override
					protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) {
						block();
						return Status.OK_STATUS;
					}
				}.execute(null, null);
			} catch (ExecutionException e) {
				Platform.getLog(CodeBlock.class).error(label, e);
			}
		}
	}
}
