/* Stand-in for Artop's WorkspaceTransactionUtil: transaction options, operation history and undo context of a domain. */
package org.artop.ecl.emf.util;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public final class WorkspaceTransactionUtil {

	private WorkspaceTransactionUtil() {
	}

	/** No options: a plain write transaction with triggers and listeners. */
	public static Map<String, Object> getDefaultTransactionOptions() {
		return Collections.emptyMap();
	}

	/** The workbench's operation history, which every domain's operations go to. */
	public static IOperationHistory getOperationHistory(TransactionalEditingDomain domain) {
		return OperationHistoryFactory.getOperationHistory();
	}

	public static IUndoContext getUndoContext(TransactionalEditingDomain domain) {
		return domain.getUndoContext();
	}
}
