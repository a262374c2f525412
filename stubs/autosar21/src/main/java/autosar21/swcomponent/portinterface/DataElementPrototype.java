/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.portinterface.DataElementPrototype), built on EMF. */
package autosar21.swcomponent.portinterface;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.datatype.datatypes.Datatype;

/**
 * Unlike Artop's generated interface, offers no setIsQueued setter.
 */
public interface DataElementPrototype extends Identifiable {

	default Datatype getType() {
		return get(this, "type");
	}

	default void setType(Datatype value) {
		set(this, "type", value);
	}

	default Boolean getIsQueued() {
		return get(this, "isQueued");
	}

	default SenderReceiverInterface getSenderReceiverInterface() {
		return get(this, "senderReceiverInterface");
	}

	default void setSenderReceiverInterface(SenderReceiverInterface value) {
		set(this, "senderReceiverInterface", value);
	}
}
