/* Stand-in for Artop's AUTOSAR 3.x metamodel: ModeDeclarationGroupPrototype (EMF). */
package autosar3x.swcomponent.portinterface;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.modedeclaration.ModeDeclarationGroup;

public interface ModeDeclarationGroupPrototype extends Identifiable {

	default ModeDeclarationGroup getType() {
		return get(this, "type");
	}

	default void setType(ModeDeclarationGroup value) {
		set(this, "type", value);
	}

	default SenderReceiverInterface getSenderReceiverInterface() {
		return get(this, "senderReceiverInterface");
	}

	default void setSenderReceiverInterface(SenderReceiverInterface value) {
		set(this, "senderReceiverInterface", value);
	}
}
