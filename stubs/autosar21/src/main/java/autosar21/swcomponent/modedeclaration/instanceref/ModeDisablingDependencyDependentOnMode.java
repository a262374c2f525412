/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.modedeclaration.instanceref.ModeDisablingDependencyDependentOnMode), built on EMF. */
package autosar21.swcomponent.modedeclaration.instanceref;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.modedeclaration.ModeDeclaration;

/**
 * Unlike Artop, declares no setters for either reference.
 */
public interface ModeDisablingDependencyDependentOnMode extends ARObject {

	default ModeDeclaration getModeDeclaration() {
		return get(this, "modeDeclaration");
	}

	default RPortPrototype getRPortPrototype() {
		return get(this, "rPortPrototype");
	}
}
