/* Stand-in for Artop's AUTOSAR 3.x metamodel: PortInterface (EMF). */
package autosar3x.swcomponent.portinterface;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public interface PortInterface extends PackageableElement {

	default Boolean getIsService() {
		return get(this, "isService");
	}

	default void setIsService(Boolean value) {
		set(this, "isService", value);
	}
}
