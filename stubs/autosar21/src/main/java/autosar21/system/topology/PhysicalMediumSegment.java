/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.topology.PhysicalMediumSegment), built on EMF. */
package autosar21.system.topology;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import org.eclipse.emf.common.util.EList;

public interface PhysicalMediumSegment extends Identifiable {

	default EList<Connector> getConnectedEcus() {
		return get(this, "connectedEcus");
	}

	default EList<Hub> getConnectedHubs() {
		return get(this, "connectedHubs");
	}

	default PhysicalChannel getPhysicalChannel() {
		return get(this, "physicalChannel");
	}

	default void setPhysicalChannel(PhysicalChannel value) {
		set(this, "physicalChannel", value);
	}

	default Integer getPhysicalMediumDataLines() {
		return get(this, "physicalMediumDataLines");
	}

	default void setPhysicalMediumDataLines(Integer value) {
		set(this, "physicalMediumDataLines", value);
	}

	default PhysicalMediumSegmentPhysicalMediumTypeEnum getPhysicalMediumType() {
		return get(this, "physicalMediumType");
	}

	default void setPhysicalMediumType(PhysicalMediumSegmentPhysicalMediumTypeEnum value) {
		set(this, "physicalMediumType", value);
	}
}
