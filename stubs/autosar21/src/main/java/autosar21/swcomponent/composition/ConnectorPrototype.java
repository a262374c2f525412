/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.composition.ConnectorPrototype), built on EMF. */
package autosar21.swcomponent.composition;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;

public interface ConnectorPrototype extends Identifiable {

	default CompositionType getCompositionType() {
		return get(this, "compositionType");
	}

	default void setCompositionType(CompositionType value) {
		set(this, "compositionType", value);
	}
}
