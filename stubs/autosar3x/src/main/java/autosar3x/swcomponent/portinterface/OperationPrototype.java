/* Stand-in for Artop's AUTOSAR 3.x metamodel: OperationPrototype (EMF). */
package autosar3x.swcomponent.portinterface;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import org.artop.aal.common.metamodel.Contained;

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
