/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.composition.CompositionType), built on EMF. */
package autosar21.swcomponent.composition;

import static autosar21.util.Autosar21Package.get;

import autosar21.swcomponent.components.ComponentType;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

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
