/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.components.ComponentType), built on EMF. */
package autosar21.swcomponent.components;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARElement;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface ComponentType extends ARElement {

	@Contained("componentType")
	default EList<PortPrototype> getPorts() {
		return get(this, "ports");
	}
}
