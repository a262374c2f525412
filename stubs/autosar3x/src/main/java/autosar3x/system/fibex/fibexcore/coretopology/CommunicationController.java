/* Stand-in for Artop's AUTOSAR 3.x metamodel: CommunicationController (EMF). */
package autosar3x.system.fibex.fibexcore.coretopology;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

public interface CommunicationController extends Identifiable {
}
