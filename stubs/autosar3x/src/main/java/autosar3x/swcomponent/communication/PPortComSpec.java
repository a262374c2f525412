/* Stand-in for Artop's AUTOSAR 3.x metamodel: PPortComSpec (EMF). */
package autosar3x.swcomponent.communication;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.PPortPrototype;

public interface PPortComSpec extends ARObject {

	default PPortPrototype getPPortPrototype() {
		return get(this, "pPortPrototype");
	}

	default void setPPortPrototype(PPortPrototype value) {
		set(this, "pPortPrototype", value);
	}
}
