/* Stand-in for Artop's AUTOSAR 3.x metamodel: RPortPrototype (EMF). */
package autosar3x.swcomponent.components;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.common.util.EList;

import autosar3x.swcomponent.communication.RPortComSpec;
import autosar3x.swcomponent.portinterface.PortInterface;
import org.artop.aal.common.metamodel.Contained;

public interface RPortPrototype extends PortPrototype {

	@Contained("rPortPrototype")
	default EList<RPortComSpec> getRequiredComSpecs() {
		return get(this, "requiredComSpecs");
	}

	default PortInterface getRequiredInterface() {
		return get(this, "requiredInterface");
	}

	default void setRequiredInterface(PortInterface value) {
		set(this, "requiredInterface", value);
	}
}
