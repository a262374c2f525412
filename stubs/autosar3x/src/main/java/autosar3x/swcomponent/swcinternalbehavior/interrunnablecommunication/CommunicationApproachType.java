/* Stand-in for the AUTOSAR 3.x metamodel (Artop's autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.CommunicationApproachType), an EMF enum. */
package autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication;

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
