/*
 * Stand-in for Artop's org.artop.ecl.emf.metamodel.IMetaModelDescriptor (Artop is not to be had):
 * describes one metamodel (here: one AUTOSAR release) by its identifier, namespace URI and name.
 */
package org.artop.ecl.emf.metamodel;

public interface IMetaModelDescriptor {

	String getIdentifier();

	/** The namespace URI of the metamodel's root EPackage; model files are told apart by it. */
	String getNamespace();

	String getName();
}
