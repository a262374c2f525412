/* Stand-in for Artop's AUTOSAR 3.x metamodel: AssemblyConnectorPrototype (EMF). */
package autosar3x.swcomponent.composition;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.swcomponent.composition.instanceref.AssemblyConnectorPrototypeProvider;
import autosar3x.swcomponent.composition.instanceref.AssemblyConnectorPrototypeRequester;
import org.artop.aal.common.metamodel.Contained;

public interface AssemblyConnectorPrototype extends ConnectorPrototype {

	/**
	 * No setProvider or setRequester here, unlike Artop's generated interface, which has both.
	 */
	@Contained("assemblyConnectorPrototype")
	default AssemblyConnectorPrototypeProvider getProvider() {
		return get(this, "provider");
	}

	@Contained("assemblyConnectorPrototype")
	default AssemblyConnectorPrototypeRequester getRequester() {
		return get(this, "requester");
	}
}
