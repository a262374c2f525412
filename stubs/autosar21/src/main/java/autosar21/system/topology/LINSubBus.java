/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.topology.LINSubBus), built on EMF. */
package autosar21.system.topology;

public interface LINSubBus extends CommunicationCluster {
}
