/* Stand-in for Artop's IModelDescriptor: one model, i.e. the files of one AUTOSAR release in a workspace project. */
package org.artop.ecl.emf.model;

import org.artop.ecl.emf.metamodel.IMetaModelDescriptor;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public interface IModelDescriptor {

	IProject getProject();

	IMetaModelDescriptor getMetaModelDescriptor();

	TransactionalEditingDomain getEditingDomain();
}
