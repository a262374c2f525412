/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.composition.ComponentPrototype), built on EMF. */
package autosar21.swcomponent.composition;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.components.ComponentType;

public interface ComponentPrototype extends Identifiable {

	default ComponentType getType() {
		return get(this, "type");
	}

	default void setType(ComponentType value) {
		set(this, "type", value);
	}

	default CompositionType getCompositionType() {
		return get(this, "compositionType");
	}

	default void setCompositionType(CompositionType value) {
		set(this, "compositionType", value);
	}
}
