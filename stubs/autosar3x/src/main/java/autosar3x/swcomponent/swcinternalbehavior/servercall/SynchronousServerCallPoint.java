/* Stand-in for Artop's AUTOSAR 3.x metamodel: SynchronousServerCallPoint (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.servercall;

public interface SynchronousServerCallPoint extends ServerCallPoint {
}
