/* Stand-in for Artop's AUTOSAR 3.x metamodel: SenderReceiverInterface (EMF). */
package autosar3x.swcomponent.portinterface;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import org.artop.aal.common.metamodel.Contained;

public interface SenderReceiverInterface extends PortInterface {

	@Contained("senderReceiverInterface")
	default EList<DataElementPrototype> getDataElements() {
		return get(this, "dataElements");
	}

	@Contained("senderReceiverInterface")
	default EList<ModeDeclarationGroupPrototype> getModeGroups() {
		return get(this, "modeGroups");
	}
}
