/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.genericstructure.infrastructure.ARElement), built on EMF. */
package autosar21.genericstructure.infrastructure;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.genericstructure.infrastructure.identifiable.Identifiable;

public interface ARElement extends Identifiable {

	default ARPackage getARPackage() {
		return get(this, "aRPackage");
	}

	default void setARPackage(ARPackage value) {
		set(this, "aRPackage", value);
	}
}
