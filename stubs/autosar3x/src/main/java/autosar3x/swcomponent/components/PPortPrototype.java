/* Stand-in for Artop's AUTOSAR 3.x metamodel: PPortPrototype (EMF). */
package autosar3x.swcomponent.components;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.common.util.EList;

import autosar3x.swcomponent.communication.PPortComSpec;
import autosar3x.swcomponent.portinterface.PortInterface;
import org.artop.aal.common.metamodel.Contained;

public interface PPortPrototype extends PortPrototype {

	@Contained("pPortPrototype")
	default EList<PPortComSpec> getProvidedComSpecs() {
		return get(this, "providedComSpecs");
	}

	default PortInterface getProvidedInterface() {
		return get(this, "providedInterface");
	}

	default void setProvidedInterface(PortInterface value) {
		set(this, "providedInterface", value);
	}
}
