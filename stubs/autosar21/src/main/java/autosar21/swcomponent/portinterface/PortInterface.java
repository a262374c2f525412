/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.portinterface.PortInterface), built on EMF. */
package autosar21.swcomponent.portinterface;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.ARElement;

public interface PortInterface extends ARElement {

	default Boolean getIsService() {
		return get(this, "isService");
	}

	default void setIsService(Boolean value) {
		set(this, "isService", value);
	}
}
