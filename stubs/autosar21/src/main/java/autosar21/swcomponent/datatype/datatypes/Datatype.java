/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.datatype.datatypes.Datatype), built on EMF. */
package autosar21.swcomponent.datatype.datatypes;

import autosar21.genericstructure.infrastructure.ARElement;

public interface Datatype extends ARElement {
}
