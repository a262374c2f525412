/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.topology.SystemTopologyType), built on EMF. */
package autosar21.system.topology;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARElement;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface SystemTopologyType extends ARElement {

	@Contained("systemTopologyType")
	default EList<CommunicationCluster> getCommunicationClusters() {
		return get(this, "communicationClusters");
	}

	@Contained
	default EList<TopologyElement> getTopologyElements() {
		return get(this, "topologyElements");
	}
}
