/* Stand-in for the host product's dialog toolkit: a row of action buttons. */
package com.calveria.eclipse.dialogs;

import org.eclipse.swt.widgets.Composite;

public class ActionsField extends Field {
	public ActionsField() {
		super(null);
	}

	public void createWidgets(Composite parent, IFactory factory) {
		createToolBar(parent, factory);
	}
}
