/* Stand-in for Artop's AUTOSAR 3.x metamodel: SystemSignal (EMF). */
package autosar3x.system.fibex.fibexcore.corecommunication;

public interface SystemSignal extends AbstractSignal {
}
