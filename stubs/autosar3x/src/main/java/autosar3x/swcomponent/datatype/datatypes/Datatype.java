/* Stand-in for Artop's AUTOSAR 3.x metamodel: Datatype (EMF). */
package autosar3x.swcomponent.datatype.datatypes;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;

public interface Datatype extends PackageableElement {
}
