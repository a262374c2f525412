/* Part of the stand-in for AUTOSAR Builder's model services: reflective model access, unique names, deletion, name dialogs. */
package com.calveria.ab.common.utils;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.eclipse.dialogs.ChoiceField;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.TextField;
import com.calveria.eclipse.dialogs.validators.NotNullValidator;
import com.calveria.eclipse.dialogs.validators.RegexValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public final class ModelUtil {
	private ModelUtil() {
	}

	public static Object get(EObject o, String feature) {
		EStructuralFeature f = o == null ? null : o.eClass().getEStructuralFeature(feature);
		return f == null ? null : o.eGet(f);
	}

	public static void set(EObject o, String feature, Object value) {
		o.eSet(o.eClass().getEStructuralFeature(feature), value);
	}

	@SuppressWarnings("unchecked")
	public static <T> EList<T> list(EObject o, String feature) {
		Object v = get(o, feature);
		return v instanceof EList ? (EList<T>) v : new org.eclipse.emf.common.util.BasicEList<>();
	}

	public static String name(Object o) {
		return o instanceof EObject e ? (String) get(e, "shortName") : null;
	}

	/** Creates a child of the type of a containment reference and adds it there. */
	@SuppressWarnings("unchecked")
	public static <T extends EObject> T createChild(EObject owner, String feature) {
		EReference r = (EReference) owner.eClass().getEStructuralFeature(feature);
		T child = (T) EcoreUtil.create(r.getEReferenceType());
		if (r.isMany())
			((List<Object>) owner.eGet(r)).add(child);
		else
			owner.eSet(r, child);
		return child;
	}

	/** The base name, made unique among the short names of the elements or strings (base, base_1, base_2 ...). */
	public static String uniqueName(String base, Collection<?> elements) {
		List<String> names = new ArrayList<>();
		for (Object o : elements)
			names.add(o instanceof String str ? str : name(o));
		String b = base == null || base.isEmpty() ? "Element" : base;
		String n = b;
		for (int i = 1; names.contains(n); i++)
			n = b + "_" + i;
		return n;
	}

	/** Adds an identifiable to a list with a short name unique there. */
	public static <T extends EObject> T addNamed(List<? super T> list, T element, String base) {
		set(element, "shortName", uniqueName(base, list));
		list.add(element);
		return element;
	}

	/** All instances of a type in the model (resource set) of the context object. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> all(EObject context, Class<T> type) {
		List<T> result = new ArrayList<>();
		if (context == null)
			return result;
		Notifier root = context.eResource() == null ? EcoreUtil.getRootContainer(context)
				: context.eResource().getResourceSet() != null ? context.eResource().getResourceSet() : context.eResource();
		for (var it = EcoreUtil.getAllContents(Collections.singleton(root), true); it.hasNext();) {
			Object o = it.next();
			if (type.isInstance(o))
				result.add((T) o);
		}
		return result;
	}

	/** Removes an element and what refers to it: connectors and mappings through it go too, other references are cleared. */
	public static void delete(EObject element) {
		if (element == null)
			return;
		Notifier scope = element.eResource() == null ? EcoreUtil.getRootContainer(element)
				: element.eResource().getResourceSet() != null ? element.eResource().getResourceSet() : element.eResource();
		List<EObject> dependents = new ArrayList<>();
		for (EStructuralFeature.Setting s : EcoreUtil.UsageCrossReferencer.find(element, Collections.singleton(scope))) {
			for (EObject o = s.getEObject(); o != null; o = o.eContainer())
				if (o.eClass().getName().matches(".*(Connector|ConnectorPrototype|Mapping|MappingComponent)")) {
					dependents.add(o);
					break;
				}
		}
		for (EObject d : dependents)
			if (d.eContainer() != null && !EcoreUtil.isAncestor(element, d))
				EcoreUtil.remove(d);
		EcoreUtil.delete(element, true);
	}

	/**
	 * Asks how many elements to create, their base name, (when choices are given) a value to give them (an
	 * interface, a type) and the extra fields. Returns the names made unique among the siblings; the chosen value in
	 * choice[0].
	 */
	public static List<String> askNames(String title, String base, Collection<?> siblings, String choiceLabel, List<? extends EObject> choices, Object[] choice, IField... extra) {
		TextField count = new TextField("Number of elements", "1", new RegexValidator("[1-9][0-9]*", "Enter a positive number", 3));
		TextField name = new TextField("Short name", base, new RegexValidator("[a-zA-Z][a-zA-Z0-9_]*", "Short name must be a valid identifier", 3));
		ChoiceField<EObject> type = choice(choiceLabel, choices == null ? List.of() : choices);
		List<IField> fields = new ArrayList<>(choices == null ? List.of(count, name) : List.of(count, name, type));
		fields.addAll(List.of(extra));
		try {
			new DialogToolkit() {
			}.openDialog(0, title, fields.toArray(new IField[0]));
		} catch (OperationCanceledException e) {
			return List.of();
		}
		if (choice != null)
			choice[0] = type.getValue();
		List<Object> taken = new ArrayList<>(siblings);
		List<String> result = new ArrayList<>();
		for (int i = Integer.parseInt(count.getValue()); i > 0; i--) {
			String n = uniqueName(name.getValue(), taken);
			result.add(n);
			taken.add(n);
		}
		return result;
	}

	/** A mandatory choice among the elements, shown by their short names. */
	public static ChoiceField<EObject> choice(String label, List<? extends EObject> range) {
		ChoiceField<EObject> f = new ChoiceField<>(label, null, new ArrayList<>(range)) {
			@Override
			public String getText(EObject e) {
				return name(e);
			}
		};
		f.setOptional(false);
		f.setValidator(new NotNullValidator<>(label + " is mandatory", 3));
		return f;
	}

	/** The interface of a port (provided or required). */
	public static EObject portInterface(EObject port) {
		Object i = get(port, "providedInterface");
		return (EObject) (i != null ? i : get(port, "requiredInterface"));
	}

	public static boolean provides(EObject port) {
		return port.eClass().getName().startsWith("P");
	}

	/** A required interface is served by a provided one of the same kind holding all its elements. */
	public static boolean compatible(EObject provided, EObject required) {
		if (provided == null || required == null || provided.eClass() != required.eClass())
			return false;
		for (EObject r : required.eContents())
			if (name(r) != null && provided.eContents().stream().noneMatch(p -> p.eClass() == r.eClass() && name(r).equals(name(p))))
				return false;
		return true;
	}

	/**
	 * Ports of the composition's components (other than the given one) that can be connected to the port:
	 * {component prototype, port}; assembly = opposite direction, else (delegation) the same direction.
	 */
	public static List<Object[]> portRange(EObject composition, EObject component, EObject port, boolean assembly) {
		List<Object[]> result = new ArrayList<>();
		for (EObject cp : ModelUtil.<EObject>list(composition, "components")) {
			if (cp == component || get(cp, "type") == null)
				continue;
			for (EObject other : ModelUtil.<EObject>list((EObject) get(cp, "type"), "ports"))
				if (connectable(port, other, assembly))
					result.add(new Object[] { cp, other });
		}
		return result;
	}

	public static boolean connectable(EObject port, EObject other, boolean assembly) {
		boolean p = provides(port);
		if (provides(other) == p == assembly)
			return false;
		EObject a = portInterface(port), b = portInterface(other);
		return assembly ? (p ? compatible(a, b) : compatible(b, a)) : compatible(a, b) || compatible(b, a);
	}
	/** Instances in the model of the metamodel class named so (looked up in the context's package). */
	@SuppressWarnings("unchecked")
	public static <T extends EObject> List<T> allOf(EObject context, String className) {
		EClassifier c = context.eClass().getEPackage().getEClassifier(className);
		List<T> result = new ArrayList<>();
		for (EObject o : all(context, EObject.class))
			if (c != null && c.isInstance(o))
				result.add((T) o);
		return result;
	}

	/**
	 * Asks how many elements, their name, (when refFeature is given) the element among the choices they refer to and
	 * the extra fields, then creates them as instances of the named class in the owner's containment feature (none,
	 * after telling the user, when the metamodel has no such class or feature).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends EObject> List<T> createSeveral(EObject owner, String feature, String className, String refFeature, List<? extends EObject> choices, IField... extra) {
		List<T> created = new ArrayList<>();
		EClassifier c = owner.eClass().getEPackage().getEClassifier(className);
		if (!(c instanceof EClass) || owner.eClass().getEStructuralFeature(feature) == null) {
			new DialogToolkit() {
			}.error("Cannot create a " + className + " in " + name(owner));
			return created;
		}
		Object[] choice = new Object[1];
		List<Object> siblings = list(owner, feature);
		for (String n : askNames("Create " + className, className, siblings, refFeature, refFeature == null ? null : choices, choice, extra)) {
			T e = (T) EcoreUtil.create((EClass) c);
			set(e, "shortName", n);
			if (refFeature != null)
				set(e, refFeature, choice[0]);
			siblings.add(e);
			created.add(e);
		}
		return created;
	}
}
