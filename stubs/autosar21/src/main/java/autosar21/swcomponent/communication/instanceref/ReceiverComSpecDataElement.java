/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.communication.instanceref.ReceiverComSpecDataElement), built on EMF. */
package autosar21.swcomponent.communication.instanceref;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.swcomponent.portinterface.DataElementPrototype;

public interface ReceiverComSpecDataElement extends ARObject {

	default DataElementPrototype getDataElementPrototype() {
		return get(this, "dataElementPrototype");
	}

	default void setDataElementPrototype(DataElementPrototype value) {
		set(this, "dataElementPrototype", value);
	}
}
