/* Stand-in for the host product's (AUTOSAR Builder) explorer items: what their model operations share (dialogs, creating
 * elements in an undoable write transaction, showing the result in the explorers). */
package com.calveria.ab.host;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common.utils.ModelUtil;
import com.calveria.commons.treeviewer.IWrapper;
import com.calveria.commons.treeviewer.decorator.StructuralTree;
import com.calveria.eclipse.dialogs.IField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

public abstract class ExplorerItem {
	protected final DialogToolkit dialogUtil = new DialogToolkit() {
	};

	/** Opens the fields in a dialog; OperationCanceledException when the user cancels. */
	protected void openDialog(int kind, String title, IField[] fields) {
		dialogUtil.openDialog(kind, title, fields);
	}

	/** Refreshes the explorers and selects the items showing the objects. */
	protected void showObjectsInView(Collection<?> objects) {
		for (ExplorerView view : ExplorerView.openExplorers()) {
			view.getViewer().refresh();
			List<IWrapper> items = new ArrayList<>();
			for (Object o : objects) {
				Set<IWrapper> wrappers = StructuralTree.getInstance().getWrappers(o);
				items.addAll(wrappers);
			}
			if (!items.isEmpty() && view == PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart()) {
				view.getViewer().setSelection(new StructuredSelection(items.toArray()), true);
			}
		}
	}

	/** Runs the change in a write transaction of the object's model, undoable in the explorers' undo context. */
	protected static void write(EObject object, String label, Runnable change) {
		TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(object);
		if (domain == null) {
			change.run();
			return;
		}
		AbstractEMFOperation operation = new AbstractEMFOperation(domain, label) {
			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) {
				change.run();
				return Status.OK_STATUS;
			}
		};
		operation.addContext(ExplorerView.undoContextOf(domain));
		try {
			PlatformUI.getWorkbench().getOperationSupport().getOperationHistory().execute(operation, null, null);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates an element of the metaclass named so (in the owner's metamodel) in the owner, with a short name not used by its
	 * siblings, and shows it; null (after telling the user) when the metamodel has no such concrete class or place. */
	protected <T extends EObject> T create(EObject owner, String className, String name) {
		return create(owner, className, name, created -> {
		});
	}

	/** Creates a communication cluster as create does, with one physical channel named after it (the diagrams draw a
	 * cluster through its channels). */
	protected void createCluster(EObject owner, String className) {
		create(owner, className, className, cluster -> ModelUtil.set(ModelUtil.createChild(cluster, "physicalChannels"), "shortName", ModelUtil.name(cluster)));
	}

	/** As create, the initialisation run in the same write transaction once the element is in its owner. */
	protected <T extends EObject> T create(EObject owner, String className, String name, Consumer<T> init) {
		EClass eClass = find(root(owner.eClass().getEPackage()), className);
		EReference feature = null;
		for (EReference r : owner.eClass().getEAllContainments()) {
			if (feature == null && eClass != null && r.isMany() && r.getEReferenceType().isSuperTypeOf(eClass)) {
				feature = r;
			}
		}
		if (eClass == null || eClass.isAbstract() || feature == null) {
			dialogUtil.error("Cannot create a " + className + " in " + dialogUtil.print(owner));
			return null;
		}
		@SuppressWarnings("unchecked")
		T created = (T) EcoreUtil.create(eClass);
		EReference f = feature;
		write(owner, "Create " + className, () -> {
			@SuppressWarnings("unchecked")
			EList<EObject> list = (EList<EObject>) owner.eGet(f);
			setShortName(created, uniqueName(list, name));
			list.add(created);
			init.accept(created);
		});
		showObjectsInView(List.of(created));
		return created;
	}

	protected static void setShortName(EObject o, String name) {
		EStructuralFeature f = o.eClass().getEStructuralFeature("shortName");
		if (f != null) {
			o.eSet(f, name);
		}
	}

	private static String uniqueName(List<EObject> siblings, String name) {
		List<String> used = siblings.stream().map(ExplorerView::label).toList();
		String result = name;
		for (int i = 1; used.contains(result); i++) {
			result = name + "_" + i;
		}
		return result;
	}

	private static EPackage root(EPackage p) {
		return p.getESuperPackage() == null ? p : root(p.getESuperPackage());
	}

	private static EClass find(EPackage p, String name) {
		EClassifier c = p.getEClassifier(name);
		if (c instanceof EClass) {
			return (EClass) c;
		}
		for (EPackage sub : p.getESubpackages()) {
			EClass found = find(sub, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
