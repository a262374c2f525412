/* Stand-in for Artop's AUTOSAR 3.x metamodel: AsynchronousServerCallPoint (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.servercall;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

public interface AsynchronousServerCallPoint extends Identifiable {
}
