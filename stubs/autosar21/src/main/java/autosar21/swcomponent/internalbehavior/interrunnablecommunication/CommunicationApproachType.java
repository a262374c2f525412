/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.interrunnablecommunication.CommunicationApproachType), built on EMF. */
package autosar21.swcomponent.internalbehavior.interrunnablecommunication;

import org.eclipse.emf.common.util.Enumerator;

public enum CommunicationApproachType implements Enumerator {
	EXPLICIT, IMPLICIT;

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
