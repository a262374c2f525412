/* Stand-in for the host product's dialog toolkit: builds a group of fields and keeps a model in line with them. */
package com.calveria.eclipse.dialogs.controllers;

import com.calveria.eclipse.dialogs.CompositeField;
import com.calveria.eclipse.dialogs.IField;

public abstract class FieldGroupController<T> {
	protected Object actionExecuter;

	public void setActionExecuter(Object actionExecuter) {
		this.actionExecuter = actionExecuter;
	}

	public abstract CompositeField createFields();

	/** Brings the fields in line with the model. */
	public void refreshFields() {
	}

	/** Applies a field's change to the model; true when done. */
	public boolean updateModel(IField field) {
		return false;
	}

	public void dispose() {
	}
}
