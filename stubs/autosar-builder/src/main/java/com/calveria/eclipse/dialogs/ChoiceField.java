/* Stand-in for the host product's dialog toolkit: a drop-down choice among a range of values. */
package com.calveria.eclipse.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ChoiceField<T> extends ValueField<T> {
	protected List<T> valueRange = new ArrayList<>();
	protected boolean optional = true;
	protected Combo comboWidget;

	public ChoiceField(String label) {
		this(label, null, null);
	}

	public ChoiceField(String label, T value, List<T> valueRange) {
		super(label, value, null);
		if (valueRange != null)
			this.valueRange = valueRange;
	}

	public String getText(T element) {
		return String.valueOf(element);
	}

	public List<T> getValueRange() {
		return valueRange;
	}

	public void setValueRange(List<T> valueRange) {
		this.valueRange = valueRange == null ? new ArrayList<>() : valueRange;
		updateWidgets();
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public void createWidgets(Composite parent, IFactory factory) {
		createLabel(parent, factory);
		comboWidget = place(new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN), controlSpan(), false);
		updateWidgets();
		comboWidget.addListener(SWT.Selection, e -> {
			int i = comboWidget.getSelectionIndex() - (optional ? 1 : 0);
			if (i < valueRange.size()) // else the value out of the range, kept
				setValue(i >= 0 ? valueRange.get(i) : null);
		});
		createToolBar(parent, factory);
		createPopUpMenu(comboWidget);
	}

	@Override
	protected void updateWidgets() {
		if (comboWidget == null || comboWidget.isDisposed())
			return;
		comboWidget.removeAll();
		if (optional)
			comboWidget.add("");
		for (T t : valueRange)
			comboWidget.add(getText(t));
		int i = valueRange.indexOf(value);
		if (i < 0 && value != null) { // a value out of the range shows as an item after it
			comboWidget.add(getText(value));
			i = valueRange.size();
		}
		if (i >= 0)
			comboWidget.select(i + (optional ? 1 : 0));
		else if (optional)
			comboWidget.select(0);
	}
}
