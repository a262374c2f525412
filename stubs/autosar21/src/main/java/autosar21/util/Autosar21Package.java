/*
 * Stand-in for Artop's AUTOSAR 2.1 EPackage: built in code from the metamodel's interfaces by Artop's MetamodelBuilder
 * (an EClass per interface, a feature per default getter; the interfaces' default methods read and write through them).
 */
package autosar21.util;

import org.artop.aal.common.metamodel.MetamodelBuilder;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;

import autosar21.swcomponent.internalbehavior.impl.InternalBehaviorImpls;

public final class Autosar21Package {

	public static final String eNS_URI = "http://autosar.org/2.1";

	public static final EPackage eINSTANCE = MetamodelBuilder.newPackage("autosar21", eNS_URI, Autosar21Factory.eINSTANCE);

	static final MetamodelBuilder BUILDER = new MetamodelBuilder(eINSTANCE, c -> eINSTANCE, s -> true);

	static {
		BUILDER.build(Autosar21Factory.class, InternalBehaviorImpls.class);
	}

	private Autosar21Package() {
	}

	/** The value of an object's feature, by feature name. */
	public static <T> T get(EObject object, String feature) {
		return MetamodelBuilder.get(object, feature);
	}

	public static void set(EObject object, String feature, Object value) {
		MetamodelBuilder.set(object, feature, value);
	}

	/** A new instance of a metamodel interface, made by the package's factory. */
	public static <T> T create(Class<T> type) {
		return BUILDER.make(type);
	}
}
