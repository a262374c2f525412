/* Stand-in for the host product's dialog toolkit: a check box bound to a boolean value. */
package com.calveria.eclipse.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CheckBoxField extends Field {
	protected boolean value;
	protected Button buttonWidget;

	public CheckBoxField(String label) {
		this(label, false);
	}

	public CheckBoxField(String label, boolean value) {
		super(label);
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		boolean old = this.value;
		this.value = value;
		if (buttonWidget != null && !buttonWidget.isDisposed())
			buttonWidget.setSelection(value);
		propertyChanged("value", old, value);
	}

	public void createWidgets(Composite parent, IFactory factory) {
		buttonWidget = place(factory.createButton(parent, label, SWT.CHECK), hasToolBar() ? IFactory.COLUMNS - 1 : IFactory.COLUMNS, false);
		buttonWidget.setSelection(value);
		buttonWidget.addListener(SWT.Selection, e -> setValue(buttonWidget.getSelection()));
		createToolBar(parent, factory);
		createPopUpMenu(buttonWidget);
	}
}
