/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.portinterface.OperationPrototype), built on EMF. */
package autosar21.swcomponent.portinterface;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.vfberrors.ApplicationError;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface OperationPrototype extends Identifiable {

	@Contained
	default EList<ArgumentPrototype> getArguments() {
		return get(this, "arguments");
	}

	default EList<ApplicationError> getPossibleErrors() {
		return get(this, "possibleErrors");
	}

	default ClientServerInterface getClientServerInterface() {
		return get(this, "clientServerInterface");
	}

	default void setClientServerInterface(ClientServerInterface value) {
		set(this, "clientServerInterface", value);
	}
}
