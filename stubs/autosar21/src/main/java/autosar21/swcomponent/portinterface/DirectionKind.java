/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.portinterface.DirectionKind), built on EMF. */
package autosar21.swcomponent.portinterface;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Unlike EMF-generated enums, this stub has no VALUES list or static get lookups.
 */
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
