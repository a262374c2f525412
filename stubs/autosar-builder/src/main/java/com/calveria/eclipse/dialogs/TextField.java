/* Stand-in for the host product's dialog toolkit: a text entry bound to a String value. */
package com.calveria.eclipse.dialogs;

import com.calveria.eclipse.dialogs.validators.IValueValidator;
import com.calveria.eclipse.dialogs.validators.RegexValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextField extends ValueField<String> {
	private boolean multiLine;
	private boolean readOnly;
	private boolean optional = true;
	private int numLines = 4;
	protected Text textWidget;

	public TextField(String label) {
		this(label, null, null);
	}

	public TextField(String label, String value) {
		this(label, value, null);
	}

	public TextField(String label, String value, IValueValidator<String> validator) {
		super(label, value, validator);
	}

	/** The value as an integer (0 when not a number). */
	public int getIntegerValue() {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	/** Shows several lines. */
	public void setNumLines(int numLines) {
		this.numLines = numLines;
		multiLine = true;
	}

	@Override
	public org.eclipse.jface.dialogs.IMessageProvider validate() {
		if (!optional && (value == null || value.isEmpty()))
			return new RegexValidator(".+", (label == null ? "Value" : label) + " is mandatory", org.eclipse.jface.dialogs.IMessageProvider.ERROR);
		return super.validate();
	}

	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if (textWidget != null && !textWidget.isDisposed())
			textWidget.setEditable(!readOnly);
	}

	public void createWidgets(Composite parent, IFactory factory) {
		createLabel(parent, factory);
		textWidget = place(new Text(parent, SWT.BORDER | (multiLine ? SWT.MULTI | SWT.V_SCROLL | SWT.WRAP : SWT.SINGLE)), controlSpan(), multiLine);
		if (multiLine)
			((org.eclipse.swt.layout.GridData) textWidget.getLayoutData()).heightHint = numLines * textWidget.getLineHeight();
		textWidget.setEditable(!readOnly);
		updateWidgets();
		textWidget.addListener(SWT.Modify, e -> {
			if (!textWidget.getText().equals(value == null ? "" : value))
				setValue(textWidget.getText());
		});
		createToolBar(parent, factory);
		createPopUpMenu(textWidget);
	}

	@Override
	protected void updateWidgets() {
		String text = value == null ? "" : value;
		if (textWidget != null && !textWidget.isDisposed() && !textWidget.getText().equals(text))
			textWidget.setText(text);
	}
}
