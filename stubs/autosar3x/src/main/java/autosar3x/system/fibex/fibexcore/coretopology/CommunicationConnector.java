/* Stand-in for Artop's AUTOSAR 3.x metamodel: CommunicationConnector (EMF). */
package autosar3x.system.fibex.fibexcore.coretopology;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

public interface CommunicationConnector extends Identifiable {

	default PhysicalChannel getChannel() {
		return get(this, "channel");
	}

	default void setChannel(PhysicalChannel value) {
		set(this, "channel", value);
	}

	default CommunicationController getCommController() {
		return get(this, "commController");
	}

	default void setCommController(CommunicationController value) {
		set(this, "commController", value);
	}

	default EcuInstance getEcuInstance() {
		return get(this, "ecuInstance");
	}

	default void setEcuInstance(EcuInstance value) {
		set(this, "ecuInstance", value);
	}
}
