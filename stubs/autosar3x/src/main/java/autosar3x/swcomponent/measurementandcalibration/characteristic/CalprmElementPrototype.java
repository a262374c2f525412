/* Stand-in for Artop's AUTOSAR 3.x metamodel: CalprmElementPrototype (EMF). */
package autosar3x.swcomponent.measurementandcalibration.characteristic;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.datatype.datatypes.Datatype;

public interface CalprmElementPrototype extends Identifiable {

	default Datatype getType() {
		return get(this, "type");
	}

	default void setType(Datatype value) {
		set(this, "type", value);
	}

	default CalprmInterface getCalprmInterface() {
		return get(this, "calprmInterface");
	}

	default void setCalprmInterface(CalprmInterface value) {
		set(this, "calprmInterface", value);
	}
}
