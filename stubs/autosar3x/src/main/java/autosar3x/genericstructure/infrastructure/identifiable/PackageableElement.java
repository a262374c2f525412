/* Stand-in for Artop's AUTOSAR 3.x metamodel: PackageableElement (EMF). */
package autosar3x.genericstructure.infrastructure.identifiable;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;

public interface PackageableElement extends Identifiable {

	default ARPackage getARPackage() {
		return get(this, "aRPackage");
	}

	default void setARPackage(ARPackage value) {
		set(this, "aRPackage", value);
	}
}
