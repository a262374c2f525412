/* Stand-in for the maker's SWT diagram library (com.calveria.swt): runs actions (editors wrap them in transactions). */
package com.calveria.swt.actions;

public interface ActionExecuter {
	void executeAction(Action action);
}
