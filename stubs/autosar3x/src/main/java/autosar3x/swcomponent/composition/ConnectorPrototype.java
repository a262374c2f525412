/* Stand-in for Artop's AUTOSAR 3.x metamodel: ConnectorPrototype (EMF). */
package autosar3x.swcomponent.composition;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

public interface ConnectorPrototype extends Identifiable {

	default CompositionType getCompositionType() {
		return get(this, "compositionType");
	}

	default void setCompositionType(CompositionType value) {
		set(this, "compositionType", value);
	}
}
