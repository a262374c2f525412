/* Stand-in for Artop's AUTOSAR 3.x metamodel: InterRunnableVariable (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

public interface InterRunnableVariable extends Identifiable {
}
