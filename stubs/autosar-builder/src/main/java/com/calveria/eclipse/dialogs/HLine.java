/* Stand-in for the host product's dialog toolkit: a horizontal separator. */
package com.calveria.eclipse.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class HLine extends Field {
	public HLine() {
		super(null);
	}

	public void createWidgets(Composite parent, IFactory factory) {
		place(new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL), IFactory.COLUMNS, false);
	}
}
