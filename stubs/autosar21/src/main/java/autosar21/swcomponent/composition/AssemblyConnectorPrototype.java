/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.composition.AssemblyConnectorPrototype), built on EMF. */
package autosar21.swcomponent.composition;

import static autosar21.util.Autosar21Package.get;

import autosar21.swcomponent.composition.instanceref.AssemblyConnectorPrototypeProvider;
import autosar21.swcomponent.composition.instanceref.AssemblyConnectorPrototypeRequester;
import org.artop.aal.common.metamodel.Contained;

/**
 * The stub declares only the getters for the provider and requester references, with no
 * setProvider or setRequester, whereas the Artop interface, being EMF-generated, also has setters
 * for these single-valued containment references.
 */
public interface AssemblyConnectorPrototype extends ConnectorPrototype {

	@Contained("assemblyConnectorPrototype")
	default AssemblyConnectorPrototypeProvider getProvider() {
		return get(this, "provider");
	}

	@Contained("assemblyConnectorPrototype")
	default AssemblyConnectorPrototypeRequester getRequester() {
		return get(this, "requester");
	}
}
