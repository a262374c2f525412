/* Stand-in for AUTOSAR Builder's UI utilities (AUTOSAR 3.0): labels, name filters, short-name fields. */
package com.calveria.ab.common30.ui.treeitems;

import com.calveria.ab.common.utils.ModelUtil;
import com.calveria.eclipse.dialogs.TextField;
import com.calveria.eclipse.dialogs.validators.ValueValidator;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EObject;

public class UiUtil {
	protected UiUtil() {
	}

	/** Label of an element: its short name, else its type. */
	public static String getText(Object element) {
		String name = ModelUtil.name(element);
		return name != null ? name : element instanceof EObject e ? e.eClass().getName() : String.valueOf(element);
	}

	/** Whether the name matches the filter (* any text, ? one character; case ignored). */
	public static boolean matches(String name, String filter) {
		if (filter == null || filter.isEmpty())
			return true;
		String regex = ("\\Q" + filter + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
		return name != null && Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(name).matches();
	}

	public static TextField createShortNameTextField(String value, List<?> others) {
		TextField f = new TextField("Short name", value);
		setShortNameTextFieldValidator(f, others);
		return f;
	}

	/** The short name must be a valid identifier not used by the other elements. */
	public static void setShortNameTextFieldValidator(TextField field, List<?> others) {
		field.setValidator(new ValueValidator<String>("Short name must be a valid identifier not used yet", 3) {
			public boolean isValid(String v) {
				return v != null && v.matches("[a-zA-Z][a-zA-Z0-9_]*") && others.stream().noneMatch(o -> v.equals(ModelUtil.name(o)));
			}
		});
	}
}
