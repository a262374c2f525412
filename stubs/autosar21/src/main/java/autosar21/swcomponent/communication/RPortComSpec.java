/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.communication.RPortComSpec), built on EMF. */
package autosar21.swcomponent.communication;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.swcomponent.components.RPortPrototype;

public interface RPortComSpec extends ARObject {

	default RPortPrototype getRPortPrototype() {
		return get(this, "rPortPrototype");
	}

	default void setRPortPrototype(RPortPrototype value) {
		set(this, "rPortPrototype", value);
	}
}
