/* Stand-in for Artop's AUTOSAR 3.x metamodel: ComponentPrototype (EMF). */
package autosar3x.swcomponent.composition;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.components.ComponentType;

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
