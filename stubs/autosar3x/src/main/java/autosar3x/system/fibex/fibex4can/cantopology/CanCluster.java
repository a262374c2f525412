/* Stand-in for Artop's AUTOSAR 3.x metamodel: CanCluster (EMF). */
package autosar3x.system.fibex.fibex4can.cantopology;

import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;

public interface CanCluster extends CommunicationCluster {
}
