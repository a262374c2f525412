/* Stand-in for Artop's autosar21.system.topology.TopologyFactory: creates the AUTOSAR 2.1 metaclasses of its package. */
package autosar21.system.topology;

import static autosar21.util.Autosar21Package.create;

/**
 * Artop's is an EFactory interface; here a plain class.
 */
public class TopologyFactory {

	public static final TopologyFactory eINSTANCE = new TopologyFactory();

	public PhysicalMediumSegment createPhysicalMediumSegment() {
		return create(PhysicalMediumSegment.class);
	}

	public Connector createConnector() {
		return create(Connector.class);
	}

	public ECUCommunicationPortInstance createECUCommunicationPortInstance() {
		return create(ECUCommunicationPortInstance.class);
	}
}
