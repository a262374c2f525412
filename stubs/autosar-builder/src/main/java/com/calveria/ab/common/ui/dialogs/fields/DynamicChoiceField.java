/* Stand-in for AUTOSAR Builder's choice field whose range is recomputed when other fields change. */
package com.calveria.ab.common.ui.dialogs.fields;

import com.calveria.eclipse.dialogs.ChoiceField;
import com.calveria.eclipse.dialogs.IFactory;
import com.calveria.eclipse.dialogs.IField;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public abstract class DynamicChoiceField<T> extends ChoiceField<T> {
	public DynamicChoiceField(String label) {
		super(label);
	}

	protected abstract List<T> getDynamicValueRange();

	/** Recomputes the range (dropping a value out of it) whenever one of the fields changes. */
	public DynamicChoiceField<T> refreshFor(IField... sources) {
		for (IField f : sources)
			f.addPropertyChangeListener(e -> {
				setValueRange(getDynamicValueRange());
				if (value != null && !valueRange.contains(value))
					setValue(null);
			});
		return this;
	}

	@Override
	public void createWidgets(Composite parent, IFactory factory) {
		valueRange = getDynamicValueRange();
		super.createWidgets(parent, factory);
	}
}
