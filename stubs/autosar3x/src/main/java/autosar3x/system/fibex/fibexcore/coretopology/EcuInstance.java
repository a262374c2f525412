/* Stand-in for Artop's AUTOSAR 3.x metamodel: EcuInstance (EMF). */
package autosar3x.system.fibex.fibexcore.coretopology;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import autosar3x.system.fibex.fibexcore.FibexElement;
import org.artop.aal.common.metamodel.Contained;

public interface EcuInstance extends FibexElement {

	@Contained
	default EList<CommunicationController> getCommControllers() {
		return get(this, "commControllers");
	}

	@Contained("ecuInstance")
	default EList<CommunicationConnector> getConnectors() {
		return get(this, "connectors");
	}

	default Integer getDiagnosticAddress() {
		return get(this, "diagnosticAddress");
	}
}
