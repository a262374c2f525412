/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.servercall.SynchronousServerCallPoint), built on EMF. */
package autosar21.swcomponent.internalbehavior.servercall;

public interface SynchronousServerCallPoint extends ServerCallPoint {
}
