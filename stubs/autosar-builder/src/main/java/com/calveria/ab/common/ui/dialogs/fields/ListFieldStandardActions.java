/* Stand-in for AUTOSAR Builder's Add/Remove actions of a list field (what is added is left selected). */
package com.calveria.ab.common.ui.dialogs.fields;

import com.calveria.eclipse.dialogs.AbstractListField;
import com.calveria.swt.actions.Action;

import java.util.ArrayList;
import java.util.List;

public abstract class ListFieldStandardActions<T> {
	private final AbstractListField<T> field;

	public ListFieldStandardActions(AbstractListField<T> field) {
		this.field = field;
	}

	public abstract boolean canAdd();

	/** Asks for the elements to add. */
	public abstract List<T> addElements();

	public abstract boolean canRemove();

	public abstract void execRemove();

	public ListFieldStandardActions<T> addAddButton() {
		field.addAction(new Action.Stub("Add...", null, 4) {
			@Override
			public int getVisibility() {
				return canAdd() ? 1 : 3;
			}

			public void run() {
				List<T> v = new ArrayList<>(field.getValue()), added = addElements();
				v.addAll(added);
				field.setValue(v);
				if (!added.isEmpty())
					field.setSelections(added);
			}
		});
		return this;
	}

	public ListFieldStandardActions<T> addRemoveButton() {
		field.addAction(new Action.Stub("Remove", null, 4) {
			@Override
			public int getVisibility() {
				return canRemove() ? 1 : 3;
			}

			public void run() {
				execRemove();
			}
		});
		return this;
	}
}
