/* Stand-in for Artop's autosar21.util.Autosar21ResourceImpl: AUTOSAR 2.1 model files, here XMI of the stand-in metamodel. */
package autosar21.util;

import org.artop.aal.common.resource.AutosarXMIResourceImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

public class Autosar21ResourceImpl extends AutosarXMIResourceImpl {

	public Autosar21ResourceImpl(URI uri) {
		super(uri);
	}

	/** Registered in plugin.xml for the content type autosar21.arxml. */
	public static class Factory extends ResourceFactoryImpl {

		public Resource createResource(URI uri) {
			return new Autosar21ResourceImpl(uri);
		}
	}
}
