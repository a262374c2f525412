/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.genericstructure.infrastructure.ARObject), built on EMF. */
package autosar21.genericstructure.infrastructure;

import org.eclipse.emf.ecore.EObject;

public interface ARObject extends EObject {
}
