/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.rteevents.instanceref.DataReceiveErrorEventData), built on EMF. */
package autosar21.swcomponent.internalbehavior.rteevents.instanceref;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.portinterface.DataElementPrototype;

/**
 * Unlike Artop, declares no setters for either reference.
 */
public interface DataReceiveErrorEventData extends ARObject {

	default DataElementPrototype getDataElementPrototype() {
		return get(this, "dataElementPrototype");
	}

	default RPortPrototype getRPortPrototype() {
		return get(this, "rPortPrototype");
	}
}
