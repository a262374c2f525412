/* Stand-in for Artop's AUTOSAR 3.x metamodel: ApplicationError (EMF). */
package autosar3x.swcomponent.portinterface;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

public interface ApplicationError extends Identifiable {

	default Integer getErrorCode() {
		return get(this, "errorCode");
	}

	default void setErrorCode(Integer value) {
		set(this, "errorCode", value);
	}

	default ClientServerInterface getClientServerInterface() {
		return get(this, "clientServerInterface");
	}

	default void setClientServerInterface(ClientServerInterface value) {
		set(this, "clientServerInterface", value);
	}
}
