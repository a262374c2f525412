/* Stand-in for Artop's autosar3x.system.swmapping.instanceref.InstancerefFactory (the factory of Autosar3xFactoryImpl). */
package autosar3x.system.swmapping.instanceref;

import static autosar3x.util.Autosar3xPackage.make;

import autosar3x.util.Autosar3xFactoryImpl;
import org.eclipse.emf.ecore.EFactory;

public interface InstancerefFactory extends EFactory {

	/**
	 * A fresh Autosar3xFactoryImpl, not EMF's registered factory.
	 */
	InstancerefFactory eINSTANCE = new Autosar3xFactoryImpl();

	default SwCompToEcuMappingComponent createSwCompToEcuMappingComponent() {
		return make(SwCompToEcuMappingComponent.class);
	}
}
