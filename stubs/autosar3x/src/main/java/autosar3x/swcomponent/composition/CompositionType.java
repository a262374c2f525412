/* Stand-in for Artop's AUTOSAR 3.x metamodel: CompositionType (EMF). */
package autosar3x.swcomponent.composition;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import autosar3x.swcomponent.components.ComponentType;
import org.artop.aal.common.metamodel.Contained;

public interface CompositionType extends ComponentType {

	@Contained("compositionType")
	default EList<ComponentPrototype> getComponents() {
		return get(this, "components");
	}

	@Contained("compositionType")
	default EList<ConnectorPrototype> getConnectors() {
		return get(this, "connectors");
	}
}
