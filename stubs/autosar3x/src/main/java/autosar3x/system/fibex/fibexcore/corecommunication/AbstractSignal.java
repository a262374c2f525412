/* Stand-in for Artop's AUTOSAR 3.x metamodel: AbstractSignal (EMF). */
package autosar3x.system.fibex.fibexcore.corecommunication;

import autosar3x.system.fibex.fibexcore.FibexElement;

public interface AbstractSignal extends FibexElement {
}
