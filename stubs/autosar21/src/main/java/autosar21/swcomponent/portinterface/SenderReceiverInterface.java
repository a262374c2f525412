/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.portinterface.SenderReceiverInterface), built on EMF. */
package autosar21.swcomponent.portinterface;

import static autosar21.util.Autosar21Package.get;

import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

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
