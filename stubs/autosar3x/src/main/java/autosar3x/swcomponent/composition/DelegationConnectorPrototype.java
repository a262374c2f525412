/* Stand-in for Artop's AUTOSAR 3.x metamodel: DelegationConnectorPrototype (EMF). */
package autosar3x.swcomponent.composition;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.instanceref.DelegationConnectorPrototypeInnerPort;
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
