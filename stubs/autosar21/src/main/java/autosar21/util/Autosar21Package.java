/*
 * Stand-in for Artop's AUTOSAR 2.1 EPackage: builds it in code from the metamodel's interfaces. Each interface is an
 * EClass (its super-interfaces are its supertypes, the factory's implementation classes make it concrete); each default
 * getter it declares is a feature named after the getter (EList = many, @Contained = containment with an optional
 * opposite container reference, EMap = containment map). The interfaces' default methods read and write through these
 * features.
 */
package autosar21.util;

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
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

import autosar21.swcomponent.internalbehavior.impl.InternalBehaviorImpls;

public final class Autosar21Package {

	public static final String eNS_URI = "http://autosar.org/2.1";

	private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;
	private static final Map<Class<?>, EClassifier> CLASSIFIERS = new HashMap<>();
	private static final Deque<EClass> TODO = new ArrayDeque<>();
	private static final Map<EReference, String> OPPOSITES = new HashMap<>();

	public static final EPackage eINSTANCE = ECORE.createEPackage();

	/** The entry class of Identifiable.getExtensions(): String key, contained EObject value. */
	private static final EClass EXTENSION_ENTRY = ECORE.createEClass();

	static {
		eINSTANCE.setName("autosar21");
		eINSTANCE.setNsPrefix("autosar21");
		eINSTANCE.setNsURI(eNS_URI);
		eINSTANCE.setEFactoryInstance(Autosar21Factory.eINSTANCE);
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
		for (Class<?> holder : new Class<?>[] { Autosar21Factory.class, InternalBehaviorImpls.class }) {
			for (Class<?> impl : holder.getDeclaredClasses()) {
				EClass eClass = (EClass) classifier(impl.getInterfaces()[0]);
				eClass.setAbstract(false);
				Autosar21Factory.IMPLS.put(eClass, impl);
			}
		}
		while (!TODO.isEmpty()) {
			addFeatures(TODO.pop());
		}
		OPPOSITES.forEach((containment, name) -> {
			EReference container = (EReference) containment.getEReferenceType().getEStructuralFeature(name);
			container.setEOpposite(containment);
			container.setTransient(true);
			containment.setEOpposite(container);
		});
		EPackage.Registry.INSTANCE.put(eNS_URI, eINSTANCE);
	}

	private Autosar21Package() {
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
			CLASSIFIERS.put(c, eClass);
			for (Class<?> s : c.getInterfaces()) {
				if (s != EObject.class) {
					eClass.getESuperTypes().add((EClass) classifier(s));
				}
			}
			TODO.add(eClass);
			result = eClass;
		}
		result.setName(c.getSimpleName());
		result.setInstanceClass(c);
		CLASSIFIERS.put(c, result);
		eINSTANCE.getEClassifiers().add(result);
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

	/** A new instance of a metamodel interface, made by the package's factory. */
	@SuppressWarnings("unchecked")
	public static <T> T create(Class<T> type) {
		return (T) Autosar21Factory.eINSTANCE.create((EClass) CLASSIFIERS.get(type));
	}
}
