/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.components.RPortPrototype), built on EMF. */
package autosar21.swcomponent.components;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.swcomponent.communication.RPortComSpec;
import autosar21.swcomponent.portinterface.PortInterface;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface RPortPrototype extends PortPrototype {

	default PortInterface getRequiredInterface() {
		return get(this, "requiredInterface");
	}

	default void setRequiredInterface(PortInterface value) {
		set(this, "requiredInterface", value);
	}

	@Contained("rPortPrototype")
	default EList<RPortComSpec> getRequiredComSpecs() {
		return get(this, "requiredComSpecs");
	}
}
