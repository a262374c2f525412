/* Stand-in for Artop's AUTOSAR 3.x metamodel: DataReceivePointDataElement (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.dataelements.instanceref;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.portinterface.DataElementPrototype;

public interface DataReceivePointDataElement extends ARObject {

	default DataElementPrototype getDataElementPrototype() {
		return get(this, "dataElementPrototype");
	}

	default void setDataElementPrototype(DataElementPrototype value) {
		set(this, "dataElementPrototype", value);
	}

	default RPortPrototype getRPortPrototype() {
		return get(this, "rPortPrototype");
	}

	default void setRPortPrototype(RPortPrototype value) {
		set(this, "rPortPrototype", value);
	}
}
