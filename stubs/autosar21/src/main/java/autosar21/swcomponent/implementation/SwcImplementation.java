/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.implementation.SwcImplementation), built on EMF. */
package autosar21.swcomponent.implementation;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARElement;
import autosar21.swcomponent.internalbehavior.InternalBehavior;

public interface SwcImplementation extends ARElement {

	default InternalBehavior getBehavior() {
		return get(this, "behavior");
	}
}
