/* Stand-in for Artop's AUTOSAR 3.x metamodel: LinCommunicationController (EMF). */
package autosar3x.system.fibex.fibex4lin.lintopology;

import autosar3x.system.fibex.fibexcore.coretopology.CommunicationController;

public interface LinCommunicationController extends CommunicationController {
}
