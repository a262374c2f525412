/* Stand-in for Artop's AUTOSAR 3.x metamodel: DataElementPrototype (EMF). */
package autosar3x.swcomponent.portinterface;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.datatype.datatypes.Datatype;

public interface DataElementPrototype extends Identifiable {

	default Datatype getType() {
		return get(this, "type");
	}

	default void setType(Datatype value) {
		set(this, "type", value);
	}

	/**
	 * isQueued has no setter in this stub, unlike Artop, which generates setIsQueued.
	 */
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
