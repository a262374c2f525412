/* Stand-in for Artop's AUTOSAR 3.x metamodel: CommunicationCluster (EMF). */
package autosar3x.system.fibex.fibexcore.coretopology;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import autosar3x.system.fibex.fibexcore.FibexElement;
import org.artop.aal.common.metamodel.Contained;

public interface CommunicationCluster extends FibexElement {

	@Contained("communicationCluster")
	default EList<PhysicalChannel> getPhysicalChannels() {
		return get(this, "physicalChannels");
	}

	default Integer getSpeed() {
		return get(this, "speed");
	}

	default Integer getMaxFrameLength() {
		return get(this, "maxFrameLength");
	}
}
