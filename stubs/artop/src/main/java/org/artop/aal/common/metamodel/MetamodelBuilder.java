/*
 * Part of the stand-in for Artop's AUTOSAR metamodels: builds a release's EPackages in code from its interfaces. Each
 * interface is an EClass (its super-interfaces accepted by the given test are its supertypes; the implementation
 * classes registered by build make it concrete); each default getter it declares is a feature named after the getter
 * (EList = many, EMap = containment map of String to EObject, @Contained = containment, @Contained("x") = containment
 * whose opposite is the contained type's container feature x). The interfaces' default methods read and write
 * through these features with get and set.
 */
package org.artop.aal.common.metamodel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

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
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

public final class MetamodelBuilder {

	private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;

	private final Map<Class<?>, EClassifier> classifiers = new HashMap<>();
	private final Deque<EClass> todo = new ArrayDeque<>();
	private final Map<EReference, String> opposites = new HashMap<>();
	private final Map<EClass, Class<?>> impls = new HashMap<>();
	private final Function<Class<?>, EPackage> packageOf;
	private final Predicate<Class<?>> superType;
	/** The entry class of Identifiable.getExtensions(): String key, contained EObject value. */
	private final EClass extensionEntry = ECORE.createEClass();

	/** A builder putting the extension entry class in the main package and each interface in the package answered for it. */
	public MetamodelBuilder(EPackage main, Function<Class<?>, EPackage> packageOf, Predicate<Class<?>> superType) {
		this.packageOf = packageOf;
		this.superType = superType;
		extensionEntry.setName("ExtensionEntry");
		extensionEntry.setInstanceClassName("java.util.Map$Entry");
		EAttribute key = ECORE.createEAttribute();
		key.setName("key");
		key.setEType(EcorePackage.Literals.ESTRING);
		EReference value = ECORE.createEReference();
		value.setName("value");
		value.setEType(EcorePackage.Literals.EOBJECT);
		value.setContainment(true);
		extensionEntry.getEStructuralFeatures().add(key);
		extensionEntry.getEStructuralFeatures().add(value);
		main.getEClassifiers().add(extensionEntry);
	}

	/** A new EPackage, registered under its namespace URI. */
	public static EPackage newPackage(String name, String nsURI, EFactory factory) {
		EPackage p = ECORE.createEPackage();
		p.setName(name);
		p.setNsPrefix(name);
		p.setNsURI(nsURI);
		p.setEFactoryInstance(factory);
		EPackage.Registry.INSTANCE.put(nsURI, p);
		return p;
	}

	/** Builds the EClasses of the interfaces implemented by the nested classes of the holders (each a DynamicEObjectImpl
	 * implementing its interface first), and of all they reach. */
	public void build(Class<?>... implHolders) {
		for (Class<?> holder : implHolders) {
			for (Class<?> impl : holder.getDeclaredClasses()) {
				EClass eClass = (EClass) classifier(impl.getInterfaces()[0]);
				eClass.setAbstract(false);
				impls.put(eClass, impl);
			}
		}
		while (!todo.isEmpty()) {
			addFeatures(todo.pop());
		}
		opposites.forEach((containment, name) -> {
			EReference container = (EReference) containment.getEReferenceType().getEStructuralFeature(name);
			container.setTransient(true);
			container.setEOpposite(containment);
			containment.setEOpposite(container);
		});
	}

	/** An instance of the EClass's implementation class, or null for a class built without one. */
	public EObject instantiate(EClass eClass) {
		Class<?> impl = impls.get(eClass);
		if (impl == null) {
			return null;
		}
		try {
			Constructor<?> constructor = impl.getDeclaredConstructor();
			constructor.setAccessible(true); // the metamodels' implementation classes are package-private
			DynamicEObjectImpl result = (DynamicEObjectImpl) constructor.newInstance();
			result.eSetClass(eClass);
			return result;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new instance of a metamodel interface, made by its package's factory. */
	@SuppressWarnings("unchecked")
	public <T> T make(Class<T> type) {
		EClass eClass = (EClass) classifiers.get(type);
		return (T) eClass.getEPackage().getEFactoryInstance().create(eClass);
	}

	/** The value of an object's feature, by feature name. */
	@SuppressWarnings("unchecked")
	public static <T> T get(EObject object, String feature) {
		return (T) object.eGet(object.eClass().getEStructuralFeature(feature));
	}

	public static void set(EObject object, String feature, Object value) {
		object.eSet(object.eClass().getEStructuralFeature(feature), value);
	}

	/** The EClassifier of a metamodel interface, enum or Ecore data type, made on first use. */
	private EClassifier classifier(Class<?> c) {
		EClassifier result = classifiers.get(c);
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
			classifiers.put(c, eClass);
			for (Class<?> s : c.getInterfaces()) {
				if (s != EObject.class && superType.test(s)) {
					eClass.getESuperTypes().add((EClass) classifier(s));
				}
			}
			todo.add(eClass);
			result = eClass;
		}
		result.setName(c.getSimpleName());
		result.setInstanceClass(c);
		classifiers.put(c, result);
		packageOf.apply(c).getEClassifiers().add(result);
		return result;
	}

	private void addFeatures(EClass eClass) {
		Method[] methods = eClass.getInstanceClass().getDeclaredMethods();
		Arrays.sort(methods, Comparator.comparing(Method::getName));
		for (Method m : methods) {
			String name = m.getName().replaceFirst("^(get|is)", "");
			if (!m.isDefault() || m.getParameterCount() > 0 || name.equals(m.getName())) {
				continue;
			}
			Type type = m.getGenericReturnType();
			boolean many = type instanceof ParameterizedType;
			EClassifier eType = m.getReturnType() == EMap.class ? extensionEntry
					: classifier((Class<?>) (many ? ((ParameterizedType) type).getActualTypeArguments()[0] : type));
			EStructuralFeature f;
			if (eType instanceof EClass) {
				EReference r = ECORE.createEReference();
				Contained contained = m.getAnnotation(Contained.class);
				r.setContainment(eType == extensionEntry || contained != null);
				if (contained != null && !contained.value().isEmpty()) {
					opposites.put(r, contained.value());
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
}
