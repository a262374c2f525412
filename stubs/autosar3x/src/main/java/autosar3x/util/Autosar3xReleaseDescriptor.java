/* Stand-in for Artop's autosar3x.util.Autosar3xReleaseDescriptor: the AUTOSAR 3.x release. */
package autosar3x.util;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;

public class Autosar3xReleaseDescriptor extends AutosarReleaseDescriptor {

	public static final Autosar3xReleaseDescriptor INSTANCE = new Autosar3xReleaseDescriptor("autosar3x.arxml", Autosar3xPackage.eNS_URI, "AUTOSAR 3.x");

	private Autosar3xReleaseDescriptor(String identifier, String namespace, String name) {
		super(identifier, namespace, name);
	}
}
