/* Stand-in for Artop's AUTOSAR 3.x metamodel: ClientServerInterface (EMF). */
package autosar3x.swcomponent.portinterface;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import org.artop.aal.common.metamodel.Contained;

public interface ClientServerInterface extends PortInterface {

	@Contained("clientServerInterface")
	default EList<OperationPrototype> getOperations() {
		return get(this, "operations");
	}

	@Contained("clientServerInterface")
	default EList<ApplicationError> getPossibleErrors() {
		return get(this, "possibleErrors");
	}
}
