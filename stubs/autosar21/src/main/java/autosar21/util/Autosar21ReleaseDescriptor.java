/* Stand-in for Artop's autosar21.util.Autosar21ReleaseDescriptor: the AUTOSAR 2.1 release. */
package autosar21.util;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;

public class Autosar21ReleaseDescriptor extends AutosarReleaseDescriptor {

	public static final Autosar21ReleaseDescriptor INSTANCE = new Autosar21ReleaseDescriptor("autosar21.arxml", Autosar21Package.eNS_URI, "AUTOSAR 2.1");

	public Autosar21ReleaseDescriptor(String identifier, String namespace, String name) {
		super(identifier, namespace, name);
	}
}
