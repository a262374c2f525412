/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.portinterface.ClientServerInterface), built on EMF. */
package autosar21.swcomponent.portinterface;

import static autosar21.util.Autosar21Package.get;

import autosar21.swcomponent.vfberrors.ApplicationError;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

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
