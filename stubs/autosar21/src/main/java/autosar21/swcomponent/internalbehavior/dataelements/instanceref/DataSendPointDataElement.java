/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.dataelements.instanceref.DataSendPointDataElement), built on EMF. */
package autosar21.swcomponent.internalbehavior.dataelements.instanceref;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.portinterface.DataElementPrototype;

public interface DataSendPointDataElement extends ARObject {

	default DataElementPrototype getDataElementPrototype() {
		return get(this, "dataElementPrototype");
	}

	default void setDataElementPrototype(DataElementPrototype value) {
		set(this, "dataElementPrototype", value);
	}

	default PPortPrototype getPPortPrototype() {
		return get(this, "pPortPrototype");
	}

	default void setPPortPrototype(PPortPrototype value) {
		set(this, "pPortPrototype", value);
	}
}
