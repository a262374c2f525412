/* Stand-in for the AUTOSAR 3.x metamodel (Artop's autosar3x.swcomponent.portinterface.DirectionKind), an EMF enum. */
package autosar3x.swcomponent.portinterface;

import org.eclipse.emf.common.util.Enumerator;

public enum DirectionKind implements Enumerator {
	IN, OUT, INOUT;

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
