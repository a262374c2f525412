/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.composition.instanceref.AssemblyConnectorPrototypeRequester), built on EMF. */
package autosar21.swcomponent.composition.instanceref;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.composition.AssemblyConnectorPrototype;
import autosar21.swcomponent.composition.ComponentPrototype;

public interface AssemblyConnectorPrototypeRequester extends ARObject {

	default AssemblyConnectorPrototype getAssemblyConnectorPrototype() {
		return get(this, "assemblyConnectorPrototype");
	}

	default void setAssemblyConnectorPrototype(AssemblyConnectorPrototype value) {
		set(this, "assemblyConnectorPrototype", value);
	}

	default ComponentPrototype getComponentPrototype() {
		return get(this, "componentPrototype");
	}

	default void setComponentPrototype(ComponentPrototype value) {
		set(this, "componentPrototype", value);
	}

	default RPortPrototype getRPortPrototype() {
		return get(this, "rPortPrototype");
	}

	default void setRPortPrototype(RPortPrototype value) {
		set(this, "rPortPrototype", value);
	}
}
