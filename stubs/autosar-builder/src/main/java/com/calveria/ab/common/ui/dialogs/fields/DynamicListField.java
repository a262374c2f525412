/* Stand-in for AUTOSAR Builder's list field whose elements are recomputed when other fields change. */
package com.calveria.ab.common.ui.dialogs.fields;

import com.calveria.eclipse.dialogs.IFactory;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.ListField;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public abstract class DynamicListField<T> extends ListField<T> {
	public DynamicListField(String label) {
		super(label);
	}

	protected abstract List<T> getDynamicValue();

	public DynamicListField<T> refreshFor(IField... sources) {
		for (IField f : sources)
			f.addPropertyChangeListener(e -> setValue(getDynamicValue()));
		return this;
	}

	@Override
	public void createWidgets(Composite parent, IFactory factory) {
		if (value.isEmpty())
			value = getDynamicValue();
		super.createWidgets(parent, factory);
	}
}
