/* Stand-in for the host product's dialog toolkit: a row of radio buttons choosing one value. */
package com.calveria.eclipse.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class RadioButtonRowField<T> extends Field {
	private final List<T> values;
	private T selection;
	private final List<Button> buttons = new ArrayList<>();

	public RadioButtonRowField(String label, List<T> values) {
		super(label);
		this.values = values;
		selection = values.isEmpty() ? null : values.get(0);
	}

	public String getText(T element) {
		return String.valueOf(element);
	}

	public T getSelection() {
		return selection;
	}

	public void setSelection(T selection) {
		T old = this.selection;
		this.selection = selection;
		for (Button b : buttons)
			if (!b.isDisposed())
				b.setSelection(b.getData() == selection);
		propertyChanged("selection", old, selection);
	}

	public void createWidgets(Composite parent, IFactory factory) {
		createLabel(parent, factory);
		Composite row = place(new Composite(parent, SWT.NONE), controlSpan(), false);
		row.setLayout(new RowLayout());
		for (T t : values) {
			Button b = factory.createButton(row, getText(t), SWT.RADIO);
			b.setData(t);
			b.setSelection(t == selection);
			b.addListener(SWT.Selection, e -> {
				if (b.getSelection())
					setSelection(t);
			});
			buttons.add(b);
		}
		createToolBar(parent, factory);
	}
}
