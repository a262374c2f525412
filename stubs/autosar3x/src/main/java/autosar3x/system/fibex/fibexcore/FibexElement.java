/* Stand-in for Artop's AUTOSAR 3.x metamodel: FibexElement (EMF). */
package autosar3x.system.fibex.fibexcore;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public interface FibexElement extends PackageableElement {
}
