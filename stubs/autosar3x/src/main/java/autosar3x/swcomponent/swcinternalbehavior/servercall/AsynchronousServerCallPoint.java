/* Stand-in for Artop's AUTOSAR 3.x metamodel: AsynchronousServerCallPoint (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.servercall;

public interface AsynchronousServerCallPoint extends ServerCallPoint {
}
