/* Stand-in for the host product's dialog toolkit: a read-only text. */
package com.calveria.eclipse.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StaticText extends Field {
	private final String text;

	public StaticText(String text) {
		super(null);
		this.text = text;
	}

	public void createWidgets(Composite parent, IFactory factory) {
		place(new Label(parent, SWT.WRAP), IFactory.COLUMNS, false).setText(text);
	}
}
