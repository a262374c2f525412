/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.topology.Hub), built on EMF. */
package autosar21.system.topology;

public interface Hub extends TopologyElement {
}
