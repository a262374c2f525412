/* Stand-in for Artop's AUTOSAR 3.x metamodel: LinCluster (EMF). */
package autosar3x.system.fibex.fibex4lin.lintopology;

import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;

public interface LinCluster extends CommunicationCluster {
}
