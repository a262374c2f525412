/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.components.PPortPrototype), built on EMF. */
package autosar21.swcomponent.components;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.swcomponent.communication.PPortComSpec;
import autosar21.swcomponent.portinterface.PortInterface;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface PPortPrototype extends PortPrototype {

	default PortInterface getProvidedInterface() {
		return get(this, "providedInterface");
	}

	default void setProvidedInterface(PortInterface value) {
		set(this, "providedInterface", value);
	}

	@Contained("pPortPrototype")
	default EList<PPortComSpec> getProvidedComSpecs() {
		return get(this, "providedComSpecs");
	}
}
