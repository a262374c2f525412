/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.topology.PhysicalMediumSegmentPhysicalMediumTypeEnum), built on EMF. */
package autosar21.system.topology;

import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Lacks the EMF-generated enum's static get and getByName lookups.
 */
public enum PhysicalMediumSegmentPhysicalMediumTypeEnum implements Enumerator {
	ELECTRICAL, OPTICAL;

	public static final List<PhysicalMediumSegmentPhysicalMediumTypeEnum> VALUES = List.of(values());

	public int getValue() {
		return ordinal();
	}

	public String getName() {
		return name();
	}

	public String getLiteral() {
		return name();
	}
}
