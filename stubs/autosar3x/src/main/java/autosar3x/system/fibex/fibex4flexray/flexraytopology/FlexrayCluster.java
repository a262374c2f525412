/* Stand-in for Artop's AUTOSAR 3.x metamodel: FlexrayCluster (EMF). */
package autosar3x.system.fibex.fibex4flexray.flexraytopology;

import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;

public interface FlexrayCluster extends CommunicationCluster {
}
