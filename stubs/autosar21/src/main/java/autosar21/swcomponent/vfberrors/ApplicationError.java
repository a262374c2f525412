/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.vfberrors.ApplicationError), built on EMF. */
package autosar21.swcomponent.vfberrors;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.portinterface.ClientServerInterface;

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
