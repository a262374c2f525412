/* Stand-in for the host product's dialog toolkit: the text must match a regular expression. */
package com.calveria.eclipse.dialogs.validators;

import java.util.regex.Pattern;

public class RegexValidator extends ValueValidator<String> {
	private final Pattern pattern;

	public RegexValidator(String regex, String message, int type) {
		super(message, type);
		pattern = Pattern.compile(regex);
	}

	public boolean isValid(String value) {
		return value != null && pattern.matcher(value).matches();
	}
}
