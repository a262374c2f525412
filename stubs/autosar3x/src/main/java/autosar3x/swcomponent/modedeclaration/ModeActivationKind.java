/* Stand-in for the AUTOSAR 3.x metamodel (Artop's autosar3x.swcomponent.modedeclaration.ModeActivationKind), an EMF enum. */
package autosar3x.swcomponent.modedeclaration;

import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Unlike EMF-generated enums, this stub has no static get or getByName lookups.
 */
public enum ModeActivationKind implements Enumerator {
	ENTRY, EXIT;

	public static final List<ModeActivationKind> VALUES = List.of(values());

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
