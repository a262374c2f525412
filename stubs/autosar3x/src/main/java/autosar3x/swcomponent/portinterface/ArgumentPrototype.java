/* Stand-in for Artop's AUTOSAR 3.x metamodel: ArgumentPrototype (EMF). */
package autosar3x.swcomponent.portinterface;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

public interface ArgumentPrototype extends Identifiable {
}
