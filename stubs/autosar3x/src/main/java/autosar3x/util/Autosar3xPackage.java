/*
 * Stand-in for Artop's AUTOSAR 3.x EPackage (and AUTOSAR Builder's state machine EPackage): builds both EPackages in
 * code from the metamodel's interfaces. Each interface is an EClass (its super-interfaces are its supertypes); each
 * default getter it declares is a feature named after the getter (EList = many, EMap = containment map, @Contained =
 * containment, @Contained("x") = containment whose opposite is the contained type's container feature x). The
 * interfaces' default methods read and write through these features.
 */
package autosar3x.util;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

import autosar3x.swcomponent.swcinternalbehavior.impl.SwcInternalBehaviorImpl;
import autosarStateMachine3x.AutosarStateMachine3xFactory;

public final class Autosar3xPackage {

	public static final String eNS_URI = "http://autosar.org/3.x";
	public static final String STATE_MACHINE_NS_URI = "http://www.calveria.com/ab/autosarStateMachine3x";

	private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;
	private static final Map<Class<?>, EClassifier> CLASSIFIERS = new HashMap<>();
	private static final Deque<EClass> TODO = new ArrayDeque<>();
	private static final Map<EReference, String> OPPOSITES = new HashMap<>();

	public static final EPackage eINSTANCE = newPackage("autosar3x", eNS_URI, Autosar3xFactory.eINSTANCE);
	public static final EPackage STATE_MACHINE = newPackage("autosarStateMachine3x", STATE_MACHINE_NS_URI, AutosarStateMachine3xFactory.eINSTANCE);

	/** The entry class of Identifiable.getExtensions(): String key, contained EObject value. */
	private static final EClass EXTENSION_ENTRY = ECORE.createEClass();

	static {
		EXTENSION_ENTRY.setName("ExtensionEntry");
		EXTENSION_ENTRY.setInstanceClassName("java.util.Map$Entry");
		EAttribute key = ECORE.createEAttribute();
		key.setName("key");
		key.setEType(EcorePackage.Literals.ESTRING);
		EReference value = ECORE.createEReference();
		value.setName("value");
		value.setEType(EcorePackage.Literals.EOBJECT);
		value.setContainment(true);
		EXTENSION_ENTRY.getEStructuralFeatures().add(key);
		EXTENSION_ENTRY.getEStructuralFeatures().add(value);
		eINSTANCE.getEClassifiers().add(EXTENSION_ENTRY);
		for (Class<?> holder : new Class<?>[] { Autosar3xFactoryImpl.class, SwcInternalBehaviorImpl.class }) {
			for (Class<?> impl : holder.getDeclaredClasses()) {
				EClass eClass = (EClass) classifier(impl.getInterfaces()[0]);
				eClass.setAbstract(false);
				Autosar3xFactoryImpl.IMPLS.put(eClass, impl);
			}
		}
		while (!TODO.isEmpty()) {
			addFeatures(TODO.pop());
		}
		OPPOSITES.forEach((r, name) -> {
			EReference container = (EReference) r.getEReferenceType().getEStructuralFeature(name);
			container.setTransient(true);
			container.setEOpposite(r);
			r.setEOpposite(container);
		});
	}

	private Autosar3xPackage() {
	}

	private static EPackage newPackage(String name, String nsURI, EFactory factory) {
		EPackage p = ECORE.createEPackage();
		p.setName(name);
		p.setNsPrefix(name);
		p.setNsURI(nsURI);
		p.setEFactoryInstance(factory);
		EPackage.Registry.INSTANCE.put(nsURI, p);
		return p;
	}

	/** The EClassifier of a metamodel interface, enum or Ecore data type, made on first use. */
	private static EClassifier classifier(Class<?> c) {
		EClassifier result = CLASSIFIERS.get(c);
		if (result != null) {
			return result;
		}
		if (c == EObject.class) {
			return EcorePackage.Literals.EOBJECT;
		}
		if (c.isEnum()) {
			EEnum eEnum = ECORE.createEEnum();
			for (Object constant : c.getEnumConstants()) {
				EEnumLiteral literal = ECORE.createEEnumLiteral();
				literal.setName(((Enumerator) constant).getName());
				literal.setValue(((Enumerator) constant).getValue());
				literal.setInstance((Enumerator) constant);
				eEnum.getELiterals().add(literal);
			}
			result = eEnum;
		} else if (!c.isInterface()) {
			return EcorePackage.eINSTANCE.getEClassifiers().stream().filter(t -> t.getInstanceClass() == c).findFirst().orElseThrow();
		} else {
			EClass eClass = ECORE.createEClass();
			eClass.setAbstract(true);
			for (Class<?> s : c.getInterfaces()) {
				if (s.getName().startsWith("autosar")) {
					eClass.getESuperTypes().add((EClass) classifier(s));
				}
			}
			TODO.add(eClass);
			result = eClass;
		}
		result.setName(c.getSimpleName());
		result.setInstanceClass(c);
		CLASSIFIERS.put(c, result);
		(c.getName().startsWith("autosarStateMachine3x") ? STATE_MACHINE : eINSTANCE).getEClassifiers().add(result);
		return result;
	}

	private static void addFeatures(EClass eClass) {
		Method[] methods = eClass.getInstanceClass().getDeclaredMethods();
		Arrays.sort(methods, Comparator.comparing(Method::getName));
		for (Method m : methods) {
			String name = m.getName().replaceFirst("^(get|is)", "");
			if (!m.isDefault() || m.getParameterCount() > 0 || name.equals(m.getName())) {
				continue;
			}
			Type type = m.getGenericReturnType();
			boolean many = type instanceof ParameterizedType;
			EClassifier eType = m.getReturnType() == EMap.class ? EXTENSION_ENTRY
					: classifier((Class<?>) (many ? ((ParameterizedType) type).getActualTypeArguments()[0] : type));
			EStructuralFeature f;
			if (eType instanceof EClass) {
				EReference r = ECORE.createEReference();
				Contained contained = m.getAnnotation(Contained.class);
				r.setContainment(eType == EXTENSION_ENTRY || contained != null);
				if (contained != null && !contained.value().isEmpty()) {
					OPPOSITES.put(r, contained.value());
				}
				f = r;
			} else {
				f = ECORE.createEAttribute();
			}
			f.setName(Character.toLowerCase(name.charAt(0)) + name.substring(1));
			f.setEType(eType);
			f.setUpperBound(many ? -1 : 1);
			eClass.getEStructuralFeatures().add(f);
		}
	}

	/** The value of an object's feature, by feature name. */
	@SuppressWarnings("unchecked")
	public static <T> T get(EObject object, String feature) {
		return (T) object.eGet(object.eClass().getEStructuralFeature(feature));
	}

	public static void set(EObject object, String feature, Object value) {
		object.eSet(object.eClass().getEStructuralFeature(feature), value);
	}

	/** A new instance of a metamodel interface, made by its package's factory. */
	@SuppressWarnings("unchecked")
	public static <T> T make(Class<T> type) {
		EClass eClass = (EClass) CLASSIFIERS.get(type);
		return (T) eClass.getEPackage().getEFactoryInstance().create(eClass);
	}
}
