/*
 * Stand-in for Artop's AUTOSAR 3.x EPackage (and AUTOSAR Builder's state machine EPackage): both built in code from the
 * metamodel's interfaces by Artop's MetamodelBuilder (an EClass per interface, a feature per default getter; the
 * interfaces' default methods read and write through them).
 */
package autosar3x.util;

import org.artop.aal.common.metamodel.MetamodelBuilder;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;

import autosar3x.swcomponent.swcinternalbehavior.impl.SwcInternalBehaviorImpl;
import autosarStateMachine3x.AutosarStateMachine3xFactory;

public final class Autosar3xPackage {

	public static final String eNS_URI = "http://autosar.org/3.x";
	public static final String STATE_MACHINE_NS_URI = "http://www.calveria.com/ab/autosarStateMachine3x";

	public static final EPackage eINSTANCE = MetamodelBuilder.newPackage("autosar3x", eNS_URI, Autosar3xFactory.eINSTANCE);
	public static final EPackage STATE_MACHINE = MetamodelBuilder.newPackage("autosarStateMachine3x", STATE_MACHINE_NS_URI,
			AutosarStateMachine3xFactory.eINSTANCE);

	static final MetamodelBuilder BUILDER = new MetamodelBuilder(eINSTANCE,
			c -> c.getName().startsWith("autosarStateMachine3x") ? STATE_MACHINE : eINSTANCE, s -> s.getName().startsWith("autosar"));

	static {
		BUILDER.build(Autosar3xFactoryImpl.class, SwcInternalBehaviorImpl.class);
	}

	private Autosar3xPackage() {
	}

	/** The value of an object's feature, by feature name. */
	public static <T> T get(EObject object, String feature) {
		return MetamodelBuilder.get(object, feature);
	}

	public static void set(EObject object, String feature, Object value) {
		MetamodelBuilder.set(object, feature, value);
	}

	/** A new instance of a metamodel interface, made by its package's factory. */
	public static <T> T make(Class<T> type) {
		return BUILDER.make(type);
	}
}
