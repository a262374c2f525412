/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.communication.PPortComSpec), built on EMF. */
package autosar21.swcomponent.communication;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.swcomponent.components.PPortPrototype;

public interface PPortComSpec extends ARObject {

	default PPortPrototype getPPortPrototype() {
		return get(this, "pPortPrototype");
	}

	default void setPPortPrototype(PPortPrototype value) {
		set(this, "pPortPrototype", value);
	}
}
