/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.measurementandcalibration.characteristic.CalprmElementPrototype), built on EMF. */
package autosar21.swcomponent.measurementandcalibration.characteristic;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.datatype.datatypes.Datatype;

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
