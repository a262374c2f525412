/* Stand-in for Artop's AUTOSAR 3.x metamodel: ArgumentPrototype (EMF). */
package autosar3x.swcomponent.portinterface;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.datatype.datatypes.Datatype;

public interface ArgumentPrototype extends Identifiable {

	/**
	 * No setDirection or setType here, unlike Artop.
	 */
	default DirectionKind getDirection() {
		return get(this, "direction");
	}

	default Datatype getType() {
		return get(this, "type");
	}
}
