/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.communication.ModeSwitchedAckRequest), built on EMF. */
package autosar21.swcomponent.communication;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARObject;

public interface ModeSwitchedAckRequest extends ARObject {

	default Double getTimeout() {
		return get(this, "timeout");
	}
}
