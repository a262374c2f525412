/* Stand-in for the host product's dialog toolkit: validator with a message and a type (IMessageProvider's). */
package com.calveria.eclipse.dialogs.validators;

public abstract class ValueValidator<T> implements IValueValidator<T> {
	private final String message;
	private final int type;

	protected ValueValidator() {
		this("Invalid value", ERROR);
	}

	protected ValueValidator(String message, int type) {
		this.message = message;
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public int getMessageType() {
		return type;
	}
}
