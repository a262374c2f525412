/* Stand-in for Artop's gautosar.ggenericstructure.ginfrastructure.GIdentifiable (release-independent view of an AUTOSAR Identifiable). */
package gautosar.ggenericstructure.ginfrastructure;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * Artop's GIdentifiable also gives the short name; this stub does not.
 */
public interface GIdentifiable extends EObject {

	EMap<String, EObject> gGetExtensions();
}
