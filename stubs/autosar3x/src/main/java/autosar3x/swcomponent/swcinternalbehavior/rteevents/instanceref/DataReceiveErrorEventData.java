/* Stand-in for Artop's AUTOSAR 3.x metamodel: DataReceiveErrorEventData (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents.instanceref;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.portinterface.DataElementPrototype;

public interface DataReceiveErrorEventData extends ARObject {

	default DataElementPrototype getDataElementPrototype() {
		return get(this, "dataElementPrototype");
	}

	default RPortPrototype getRPortPrototype() {
		return get(this, "rPortPrototype");
	}
}
