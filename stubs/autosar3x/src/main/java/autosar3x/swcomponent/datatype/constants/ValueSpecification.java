/* Stand-in for Artop's AUTOSAR 3.x metamodel: ValueSpecification (EMF). */
package autosar3x.swcomponent.datatype.constants;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

public interface ValueSpecification extends Identifiable {
}
