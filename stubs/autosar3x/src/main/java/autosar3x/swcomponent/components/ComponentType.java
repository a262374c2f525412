/* Stand-in for Artop's AUTOSAR 3.x metamodel: ComponentType (EMF). */
package autosar3x.swcomponent.components;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;
import org.artop.aal.common.metamodel.Contained;

public interface ComponentType extends PackageableElement {

	@Contained("componentType")
	default EList<PortPrototype> getPorts() {
		return get(this, "ports");
	}
}
