/* Stand-in for the maker's SWT diagram library (com.calveria.swt): choice of one element of a list. */
package com.calveria.swt.dialogs;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ListField<T> implements IField {
	private final String label;
	private final List<T> elements;
	private T selection;

	public ListField(String label, List<T> elements) {
		this.label = label;
		this.elements = elements;
	}

	public String getText(T element) {
		return String.valueOf(element);
	}

	public T getSelection() {
		return selection;
	}

	public void createControl(Composite parent) {
		new Label(parent, SWT.NONE).setText(label);
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (T element : elements) {
			list.add(getText(element));
		}
		list.addListener(SWT.Selection, e -> selection = list.getSelectionIndex() < 0 ? null : elements.get(list.getSelectionIndex()));
		if (!elements.isEmpty()) {
			list.select(0);
			selection = elements.get(0);
		}
	}

	public String getErrorMessage() {
		return selection == null ? "Select one of the elements." : null;
	}
}
