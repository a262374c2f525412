/* Stand-in for the host product's (AUTOSAR Builder) print service: the text showing a model object in lists and balloons. */
package com.calveria.ab.common30.print;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class PrintService {
	public static final PrintService instance = new PrintService();

	/** The object's short name (type name when it has none), or its string form for other objects. */
	public String print(Object o) {
		if (!(o instanceof EObject)) {
			return String.valueOf(o);
		}
		EObject e = (EObject) o;
		EStructuralFeature f = e.eClass().getEStructuralFeature("shortName");
		Object name = f == null ? null : e.eGet(f);
		return name != null ? name.toString() : e.eClass().getName();
	}
}
