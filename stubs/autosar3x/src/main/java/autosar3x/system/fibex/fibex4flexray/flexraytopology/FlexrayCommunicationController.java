/* Stand-in for Artop's AUTOSAR 3.x metamodel: FlexrayCommunicationController (EMF). */
package autosar3x.system.fibex.fibex4flexray.flexraytopology;

import autosar3x.system.fibex.fibexcore.coretopology.CommunicationController;

public interface FlexrayCommunicationController extends CommunicationController {
}
