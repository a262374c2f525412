/* Stand-in for Artop's AUTOSAR 3.x metamodel: RPortComSpec (EMF). */
package autosar3x.swcomponent.communication;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.RPortPrototype;

public interface RPortComSpec extends ARObject {

	default RPortPrototype getRPortPrototype() {
		return get(this, "rPortPrototype");
	}

	default void setRPortPrototype(RPortPrototype value) {
		set(this, "rPortPrototype", value);
	}
}
