/* Stand-in for the maker's SWT diagram library (com.calveria.swt): accepts the texts matching a regular expression. */
package com.calveria.swt.validators;

import java.util.regex.Pattern;

public class RegexValidator extends ValueValidator<String> {
	private final Pattern pattern;

	public RegexValidator(String regex, String message, int messageType) {
		super(message, messageType);
		pattern = Pattern.compile(regex);
	}

	public boolean isValid(String value) {
		return value != null && pattern.matcher(value).matches();
	}
}
