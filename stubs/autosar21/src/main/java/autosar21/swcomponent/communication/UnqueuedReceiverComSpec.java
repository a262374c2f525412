/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.communication.UnqueuedReceiverComSpec), built on EMF. */
package autosar21.swcomponent.communication;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;

public interface UnqueuedReceiverComSpec extends ReceiverComSpec {

	default Identifiable getInitValue() {
		return get(this, "initValue");
	}
}
