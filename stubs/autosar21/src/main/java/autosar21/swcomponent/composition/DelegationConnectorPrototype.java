/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.composition.DelegationConnectorPrototype), built on EMF. */
package autosar21.swcomponent.composition;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.composition.instanceref.DelegationConnectorPrototypeInnerPort;
import org.artop.aal.common.metamodel.Contained;

public interface DelegationConnectorPrototype extends ConnectorPrototype {

	@Contained
	default DelegationConnectorPrototypeInnerPort getInnerPort() {
		return get(this, "innerPort");
	}

	default void setInnerPort(DelegationConnectorPrototypeInnerPort value) {
		set(this, "innerPort", value);
	}

	default PortPrototype getOuterPort() {
		return get(this, "outerPort");
	}

	default void setOuterPort(PortPrototype value) {
		set(this, "outerPort", value);
	}
}
