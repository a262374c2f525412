/* Stand-in for the host product's dialog toolkit: the value must be set. */
package com.calveria.eclipse.dialogs.validators;

public class NotNullValidator<T> extends ValueValidator<T> {
	public NotNullValidator(String message, int type) {
		super(message, type);
	}

	public boolean isValid(T value) {
		return value != null;
	}
}
