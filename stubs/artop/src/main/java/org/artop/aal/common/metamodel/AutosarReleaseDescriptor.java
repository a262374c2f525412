/*
 * Stand-in for Artop's org.artop.aal.common.metamodel.AutosarReleaseDescriptor (Artop is not to be had).
 * Each AUTOSAR metamodel stand-in (autosar21, autosar3x) subclasses it with a singleton INSTANCE and names that
 * class on the extension point org.artop.metaModelDescriptors, so that Artop finds every release without
 * depending on the metamodels.
 */
package org.artop.aal.common.metamodel;

import org.artop.ecl.emf.metamodel.IMetaModelDescriptor;

public abstract class AutosarReleaseDescriptor implements IMetaModelDescriptor {

	private final String identifier;
	private final String namespace;
	private final String name;

	protected AutosarReleaseDescriptor(String identifier, String namespace, String name) {
		this.identifier = identifier;
		this.namespace = namespace;
		this.name = name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
