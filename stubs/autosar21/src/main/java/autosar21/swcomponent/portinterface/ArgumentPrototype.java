/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.portinterface.ArgumentPrototype), built on EMF. */
package autosar21.swcomponent.portinterface;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.datatype.datatypes.Datatype;

/**
 * Unlike Artop, declares no setDirection or setType.
 */
public interface ArgumentPrototype extends Identifiable {

	default DirectionKind getDirection() {
		return get(this, "direction");
	}

	default Datatype getType() {
		return get(this, "type");
	}
}
