/* Stand-in for the maker's SWT diagram library (com.calveria.swt): checks a value, with the message to show when it
 * is refused (message type 1 information, 2 warning, 3 error). */
package com.calveria.swt.validators;

public abstract class ValueValidator<T> {
	private String message;
	private int messageType;

	public ValueValidator() {
		this(null, 3);
	}

	public ValueValidator(String message, int messageType) {
		this.message = message;
		this.messageType = messageType;
	}

	public abstract boolean isValid(T value);

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMessageType() {
		return messageType;
	}
}
