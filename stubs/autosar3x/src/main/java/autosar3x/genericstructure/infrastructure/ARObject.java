/* Stand-in for Artop's AUTOSAR 3.x metamodel: ARObject (EMF). */
package autosar3x.genericstructure.infrastructure;

import org.eclipse.emf.ecore.EObject;

public interface ARObject extends EObject {
}
