/* Stand-in for the host product's dialog toolkit: checks a field's value; message and type when invalid. */
package com.calveria.eclipse.dialogs.validators;

import org.eclipse.jface.dialogs.IMessageProvider;

public interface IValueValidator<T> extends IMessageProvider {
	boolean isValid(T value);
}
