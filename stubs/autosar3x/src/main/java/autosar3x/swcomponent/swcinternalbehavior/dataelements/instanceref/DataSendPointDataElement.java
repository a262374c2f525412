/* Stand-in for Artop's AUTOSAR 3.x metamodel: DataSendPointDataElement (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.dataelements.instanceref;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.portinterface.DataElementPrototype;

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
