/* Stand-in for Artop's AUTOSAR 3.x metamodel: CanCommunicationController (EMF). */
package autosar3x.system.fibex.fibex4can.cantopology;

import autosar3x.system.fibex.fibexcore.coretopology.CommunicationController;

public interface CanCommunicationController extends CommunicationController {
}
