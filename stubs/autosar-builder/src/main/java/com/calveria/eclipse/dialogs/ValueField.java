/* Stand-in for the host product's dialog toolkit: a field holding a value checked by a validator. */
package com.calveria.eclipse.dialogs;

import com.calveria.eclipse.dialogs.validators.IValueValidator;

import org.eclipse.jface.dialogs.IMessageProvider;

public abstract class ValueField<T> extends Field {
	protected T value;
	protected IValueValidator<T> validator;

	protected ValueField(String label, T value, IValueValidator<T> validator) {
		super(label);
		this.value = value;
		this.validator = validator;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		T old = this.value;
		this.value = value;
		updateWidgets();
		propertyChanged("value", old == value ? null : old, value);
	}

	public void setValidator(IValueValidator<T> validator) {
		this.validator = validator;
	}

	/** Shows the value in the controls. */
	protected void updateWidgets() {
	}

	@Override
	public IMessageProvider validate() {
		return validator == null || validator.isValid(value) ? null : validator;
	}
}
