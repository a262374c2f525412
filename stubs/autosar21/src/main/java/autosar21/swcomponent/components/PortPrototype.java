/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.components.PortPrototype), built on EMF. */
package autosar21.swcomponent.components;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;

public interface PortPrototype extends Identifiable {

	default ComponentType getComponentType() {
		return get(this, "componentType");
	}

	default void setComponentType(ComponentType value) {
		set(this, "componentType", value);
	}
}
