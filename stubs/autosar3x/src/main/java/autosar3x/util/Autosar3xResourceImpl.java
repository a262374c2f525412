/* Stand-in for Artop's autosar3x.util.Autosar3xResourceImpl: AUTOSAR 3.x model files, here XMI of the stand-in metamodel. */
package autosar3x.util;

import org.artop.aal.common.resource.AutosarXMIResourceImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

public class Autosar3xResourceImpl extends AutosarXMIResourceImpl {

	public Autosar3xResourceImpl(URI uri) {
		super(uri);
	}

	/** Registered in plugin.xml for the content type autosar3x.arxml. */
	public static class Factory extends ResourceFactoryImpl {

		public Resource createResource(URI uri) {
			return new Autosar3xResourceImpl(uri);
		}
	}
}
