/* Stand-in for the host product's (AUTOSAR Builder) model explorers (software, system, mapping: one class, three view ids):
 * workspace projects, their AUTOSAR files and model trees with the explorer's categories; context menu with the scripts'
 * entries by category ("Diagrams"); drag of items; Save of the selected models; Undo/Redo in the model's undo context. */
package com.calveria.ab.host;

import com.calveria.ab.aat30.project.ui.mainBrowser.software.ProjectAtomicComponentsCategory;
import com.calveria.ab.aat30.project.ui.mainBrowser.system.ProjectSystemTopologyCategory;
import com.calveria.ab.aat30.ui.mainBrowser.system.ARPackageSystemTopologyCategory;
import com.calveria.ab.common.ui.IABPageLayout;
import com.calveria.commons.treeviewer.DelegateItemProvider;
import com.calveria.commons.treeviewer.IWrapper;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.emf.extras.treeviewer.ContextItemProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;
import org.artop.aal.workspace.preferences.AutosarPreferenceUtil;
import org.artop.ecl.emf.explorer.BasicExplorerLabelProvider;
import org.artop.ecl.emf.model.IModelDescriptor;
import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.artop.ecl.emf.util.WorkspaceTransactionUtil;
import org.artop.ecl.emf.workspace.saving.IModelDirtyChangeListener;
import org.artop.ecl.emf.workspace.saving.ModelSaveManager;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.part.ViewPart;

public class ExplorerView extends ViewPart implements ISaveablePart, ISetSelectionTarget {
	/** A category under an ARPackage: its label, the elements it groups, its host item class (if any). */
	private record Category(String label, Predicate<EObject> member, Supplier<Object> javaItem) {
	}

	private static final Set<TransactionalEditingDomain> LISTENED = new HashSet<>();

	private TreeViewer viewer;
	private List<Category> categories;
	private UndoActionHandler undo;
	private RedoActionHandler redo;
	private final IResourceChangeListener workspaceListener = e -> refresh();
	private final IModelDirtyChangeListener dirtyListener = new IModelDirtyChangeListener() {
		@Override
		public void handleDirtyChangedEvent(IModelDescriptor modelDescriptor) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> firePropertyChange(PROP_DIRTY));
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		String id = getViewSite().getId();
		categories = IABPageLayout.SOFTWARE_EXPLORER.equals(id)
				? List.of(new Category("Atomic Components", o -> isKind(o, "ComponentType") && !isKind(o, "CompositionType"), () -> null))
				: IABPageLayout.SYSTEM_EXPLORER.equals(id)
						? List.of(new Category("Topology", o -> isKind(o, "EcuInstance", "ECUInstance", "CommunicationCluster"),
								ARPackageSystemTopologyCategory::new))
						: List.of();
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			private final BasicExplorerLabelProvider models = new BasicExplorerLabelProvider();

			@Override
			public String getText(Object element) {
				return element instanceof DelegateItemProvider ? ((DelegateItemProvider) element).getText() : String.valueOf(element);
			}

			@Override
			public Image getImage(Object element) {
				Object o = element instanceof IWrapper ? ((IWrapper) element).getWrapped() : element;
				if (((DelegateItemProvider) element).isCategory()) {
					return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
				}
				return o instanceof IProject ? PlatformUI.getWorkbench().getSharedImages().getImage(IDE.SharedImages.IMG_OBJ_PROJECT)
						: o instanceof IFile ? PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE)
						: models.getImage(o);
			}
		});
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		getSite().setSelectionProvider(viewer);

		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(this::fillContextMenu);
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);

		viewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] { LocalSelectionTransfer.getTransfer() },
				new DragSourceAdapter() {
					@Override
					public void dragStart(DragSourceEvent event) {
						LocalSelectionTransfer.getTransfer().setSelection(viewer.getSelection());
					}

					@Override
					public void dragSetData(DragSourceEvent event) {
						event.data = viewer.getSelection();
					}
				});

		undo = new UndoActionHandler(getSite(), getUndoContext());
		redo = new RedoActionHandler(getSite(), getUndoContext());
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), undo);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), redo);
		viewer.addSelectionChangedListener(e -> {
			undo.setContext(getUndoContext());
			redo.setContext(getUndoContext());
			firePropertyChange(PROP_DIRTY);
		});
		ResourcesPlugin.getWorkspace().addResourceChangeListener(workspaceListener, org.eclipse.core.resources.IResourceChangeEvent.POST_CHANGE);
		ModelSaveManager.INSTANCE.addModelDirtyChangedListener(dirtyListener);
	}

	/** The "Diagrams" (and any other category) sub-menu of the scripts applying to the selection. */
	private void fillContextMenu(IMenuManager menu) {
		Map<String, MenuManager> subMenus = new HashMap<>();
		for (ScriptRunner.ScriptAction action : ScriptRunner.getInstance().getActions(viewer.getStructuredSelection())) {
			subMenus.computeIfAbsent(action.getCategory(), c -> {
				MenuManager m = new MenuManager(c);
				menu.add(m);
				return m;
			}).add(action);
		}
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	private void refresh() {
		if (!viewer.getControl().isDisposed()) {
			viewer.getControl().getDisplay().asyncExec(() -> {
				if (!viewer.getControl().isDisposed()) {
					viewer.refresh();
				}
			});
		}
	}

	/** Selects the items of the given objects (model objects: their items found down project, file, packages …). */
	@Override
	public void selectReveal(ISelection selection) {
		viewer.refresh();
		List<Object> items = new ArrayList<>();
		for (Object o : ((IStructuredSelection) selection).toList()) {
			Object item = o instanceof EObject ? itemOf(viewer.getInput(), (EObject) o) : o;
			if (item != null) {
				items.add(item);
			}
		}
		viewer.setSelection(new StructuredSelection(items), true);
	}

	/** The item showing the model object under the parent item, searched down the items on its path. */
	private Object itemOf(Object parent, EObject o) {
		ITreeContentProvider content = (ITreeContentProvider) viewer.getContentProvider();
		IFile file = EcorePlatformUtil.getFile(o);
		for (Object child : parent == viewer.getInput() ? content.getElements(parent) : content.getChildren(parent)) {
			Object w = ((IWrapper) child).getWrapped();
			Object found = w == o ? child
					: (w instanceof EObject && EcoreUtil.isAncestor((EObject) w, o)) || (file != null && (w.equals(file) || w.equals(file.getProject())))
							? itemOf(child, o) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(workspaceListener);
		ModelSaveManager.INSTANCE.removeModelDirtyChangedListener(dirtyListener);
		super.dispose();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter == IUndoContext.class ? adapter.cast(getUndoContext()) : super.getAdapter(adapter);
	}

	/** The undo context of the selected item's model (of the first AUTOSAR project when nothing is selected). */
	private IUndoContext getUndoContext() {
		IProject project = null;
		TransactionalEditingDomain domain = null;
		Object first = viewer.getStructuredSelection().getFirstElement();
		for (Object o = first; o instanceof IWrapper; o = ((IWrapper) o).getParent()) {
			Object wrapped = ((IWrapper) o).getWrapped();
			if (domain == null && wrapped instanceof EObject) {
				domain = TransactionUtil.getEditingDomain(wrapped);
			} else if (wrapped instanceof IProject) {
				project = (IProject) wrapped;
			}
		}
		for (IProject p : project != null ? new IProject[] { project } : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			domain = domain == null && p.isOpen() ? domainOf(p, AutosarPreferenceUtil.getAutosarRelease(p)) : domain;
		}
		return undoContextOf(domain);
	}

	/** The undo context of a model (editing domain): the one its commands and operations are recorded under. */
	public static IUndoContext undoContextOf(TransactionalEditingDomain domain) {
		return domain == null ? IOperationHistory.GLOBAL_UNDO_CONTEXT : WorkspaceTransactionUtil.getUndoContext(domain);
	}

	/** The project's model of a release (editing domain), null for no release; the explorer follows its changes. */
	private TransactionalEditingDomain domainOf(IProject project, AutosarReleaseDescriptor release) {
		TransactionalEditingDomain domain = release == null ? null : WorkspaceEditingDomainUtil.getEditingDomain(project, release);
		if (domain != null && LISTENED.add(domain)) {
			domain.addResourceSetListener(new ResourceSetListenerImpl() {
				@Override
				public void resourceSetChanged(ResourceSetChangeEvent event) {
					for (ExplorerView v : openExplorers()) {
						v.refresh();
					}
				}

				@Override
				public boolean isPostcommitOnly() {
					return true;
				}
			});
		}
		return domain;
	}

	static List<ExplorerView> openExplorers() {
		List<ExplorerView> views = new ArrayList<>();
		for (var w : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (var page : w.getPages()) {
				for (var ref : page.getViewReferences()) {
					if (ref.getPart(false) instanceof ExplorerView) {
						views.add((ExplorerView) ref.getPart(false));
					}
				}
			}
		}
		return views;
	}

	/** The AUTOSAR resources of a project's model (the file's only, of the file's release, when a file is given). */
	public List<Resource> resourcesOf(IProject project, IFile file) {
		List<Resource> result = new ArrayList<>();
		AutosarReleaseDescriptor release = file != null ? AutosarReleaseDescriptor.getRelease(file)
				: project.isOpen() ? AutosarPreferenceUtil.getAutosarRelease(project) : null;
		if (domainOf(project, release) != null) {
			for (Resource r : EcorePlatformUtil.getFilteredResources(project, release)) {
				if (file == null || file.equals(EcorePlatformUtil.getFile(r))) {
					result.add(r);
				}
			}
		}
		return result;
	}

	static boolean isKind(EObject o, String... classNames) {
		List<String> names = Arrays.asList(classNames);
		if (names.contains(o.eClass().getName())) {
			return true;
		}
		for (EClass c : o.eClass().getEAllSuperTypes()) {
			if (names.contains(c.getName())) {
				return true;
			}
		}
		return false;
	}

	static String label(EObject o) {
		EStructuralFeature f = o.eClass().getEStructuralFeature("shortName");
		Object name = f == null ? null : o.eGet(f);
		return name != null ? name.toString() : o.eClass().getName();
	}

	private class ContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object input) {
			List<Object> projects = new ArrayList<>();
			for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				projects.add(new DelegateItemProvider(null, p, p.getName()));
			}
			return projects.toArray();
		}

		@Override
		public Object[] getChildren(Object parent) {
			List<Object> children = new ArrayList<>();
			Object o = ((IWrapper) parent).getWrapped();
			if (parent instanceof ContextItemProvider) {
				ContextItemProvider item = (ContextItemProvider) parent;
				EObject value = (EObject) item.getValue();
				Category category = item.isCategory() ? categoryOf(item) : null;
				List<Category> own = !item.isCategory() && isKind(value, "ARPackage") ? categories : List.of();
				for (Category c : own) {
					children.add(new ContextItemProvider(item, value, c.label(), c.javaItem().get()));
				}
				for (EObject child : value.eContents()) {
					boolean claimed = own.stream().anyMatch(c -> c.member().test(child)) || child instanceof java.util.Map.Entry; // diagram layouts
					if (category != null ? category.member().test(child) : !claimed) {
						children.add(new ContextItemProvider(item, child, label(child), null));
					}
				}
			} else if (parent instanceof ProjectAtomicComponentsCategory || parent instanceof ProjectSystemTopologyCategory) {
				Category category = categoryOf((DelegateItemProvider) parent);
				for (Resource r : resourcesOf((IProject) o, null)) {
					r.getAllContents().forEachRemaining(e -> {
						if (category != null && category.member().test(e)) {
							children.add(new ContextItemProvider(parent, e, label(e), null));
						}
					});
				}
			} else if (o instanceof IProject) {
				IProject project = (IProject) o;
				if (project.isOpen()) {
					if (!categories.isEmpty()) {
						children.add(categories.get(0).label().equals("Topology") ? new ProjectSystemTopologyCategory(parent, project)
								: new ProjectAtomicComponentsCategory(parent, project));
					}
					addFiles(parent, project, children);
				}
			} else if (o instanceof IFile) {
				for (Resource r : resourcesOf(((IFile) o).getProject(), (IFile) o)) {
					for (EObject root : r.getContents()) {
						for (EObject child : root.eContents()) {
							children.add(new ContextItemProvider(parent, child, label(child), null));
						}
					}
				}
			}
			return children.toArray();
		}

		private Category categoryOf(DelegateItemProvider item) {
			return categories.stream().filter(c -> c.label().equals(item.getText())).findFirst().orElse(null);
		}

		private void addFiles(Object parent, IContainer container, List<Object> files) {
			try {
				for (IResource r : container.members()) {
					if (r instanceof IContainer) {
						addFiles(parent, (IContainer) r, files);
					} else if ("arxml".equalsIgnoreCase(r.getFileExtension())) {
						files.add(new DelegateItemProvider(parent, r, r.getProjectRelativePath().toString()));
					}
				}
			} catch (CoreException e) {
				// a container that cannot be listed shows no files
			}
		}

		@Override
		public Object getParent(Object element) {
			return element instanceof IWrapper ? ((IWrapper) element).getParent() : null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}
	}

	/** Save: saves the models of the selected items. */
	@Override
	public void doSave(IProgressMonitor monitor) {
		for (Resource r : selectedResources()) {
			ModelSaveManager.INSTANCE.saveModel(r, false, monitor);
		}
	}

	@Override
	public boolean isDirty() {
		return selectedResources().stream().anyMatch(ModelSaveManager.INSTANCE::isDirty);
	}

	private Set<Resource> selectedResources() {
		Set<Resource> result = new LinkedHashSet<>();
		for (Object item : viewer.getStructuredSelection().toList()) {
			Object o = ((IWrapper) item).getWrapped();
			if (o instanceof EObject && ((EObject) o).eResource() != null) {
				result.add(((EObject) o).eResource());
			} else if (o instanceof IResource) {
				result.addAll(resourcesOf(((IResource) o).getProject(), o instanceof IFile ? (IFile) o : null));
			}
		}
		return result;
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		return false;
	}
}
