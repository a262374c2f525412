/* Stand-in for Artop's AUTOSAR 3.x metamodel: SwCompToEcuMappingComponent (EMF). */
package autosar3x.system.swmapping.instanceref;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.system.SoftwareComposition;

public interface SwCompToEcuMappingComponent extends ARObject {

	default EList<ComponentPrototype> getComponentPrototypes() {
		return get(this, "componentPrototypes");
	}

	default ComponentPrototype getTargetComponentPrototype() {
		return get(this, "targetComponentPrototype");
	}

	default void setTargetComponentPrototype(ComponentPrototype value) {
		set(this, "targetComponentPrototype", value);
	}

	default SoftwareComposition getSoftwareComposition() {
		return get(this, "softwareComposition");
	}

	default void setSoftwareComposition(SoftwareComposition value) {
		set(this, "softwareComposition", value);
	}
}
