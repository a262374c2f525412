/* Stand-in for Artop's AUTOSAR 3.x metamodel: PortPrototype (EMF). */
package autosar3x.swcomponent.components;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

public interface PortPrototype extends Identifiable {

	default ComponentType getComponentType() {
		return get(this, "componentType");
	}

	default void setComponentType(ComponentType value) {
		set(this, "componentType", value);
	}
}
