/*
 * Removes the diagram data that is stored as keyed extension entries on AUTOSAR model objects. It
 * works on either one selected AUTOSAR file or every AUTOSAR resource of a selected project,
 * closes any open editors showing those diagrams, and then saves the affected resources.
 * isActivable records the selection in the file and prj fields through the retrieveContext
 * overloads, and run reads those fields, so run depends on an earlier isActivable call for the
 * same selection. The removal runs inside a workspace runnable as an undoable EMF operation in the
 * project's transactional editing domain.
 */
package com.calveria.autosar.diagram.commons.actionscript3x;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.autosar.AUTOSAR;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;

import com.calveria.ab.common30.utils.AutosarUtil;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;

import java.util.ArrayList;
import java.util.List;

import org.artop.aal.workspace.preferences.AutosarPreferenceUtil;
import org.artop.ecl.emf.metamodel.IMetaModelDescriptor;
import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.artop.ecl.emf.workspace.saving.ModelSaveManager;
import org.artop.ecl.platform.IExtendedPlatformConstants;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class RemoveAllDiagrams3x implements IActionScript {
	
	
	/** Diagram key extension for software components*/
	private final String SWC_DIAGRAM_KEY = "componenttype.diagram";
	/** Diagram key extension for ECU topology*/
	private final String TOPOLOGY_DIAGRAM_KEY = "topology.diagram";
	/** Diagram key extension for Compositions*/
	private final String COMPOSITION_DIAGRAM_KEY = "composition.diagram";
	/** Diagram key extension for Runnables*/
	private final String RUNNABLE_DIAGRAM_KEY = "runnable.diagram";
	/** Diagram key extension for ECU Mapping*/
	private final String ECUMAPPING_DIAGRAM_KEY = "ecumapping.diagram";
	/** Diagram key extension for state machines (mode managers)*/
	private final String MODEMANAGER_DIAGRAM_KEY = "ab_statemachine.diagram";
	/** Mode managers editor id**/
	private final String MODEMANAGER_EDITOR_ID = "com.calveria.autosar.diagram.modeManagersEditor30";
	/** Selected file*/
	private IFile file = null;
	/** Selected project*/
	private IProject prj = null;
	
	@Override
	public boolean run(ActionScriptContext sc) {
		// Declared final so the anonymous runnable can fill it. It is read again by save after the
		// workspace run returns, so anything added before a failure is still saved.
		final List<Resource> autosarResourceList = new ArrayList<Resource>();
		
		try {
			// AVOID_UPDATE batches resource change notifications until the runnable ends, and the
			// null argument sets no scheduling rule.
			ResourcesPlugin.getWorkspace().run(
					new IWorkspaceRunnable() {
						
						@Override
						public void run(IProgressMonitor monitor) throws CoreException {
							IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
							
							// file is non-null only when isActivable accepted a single AUTOSAR
							// file; otherwise every AUTOSAR resource of prj is processed. Both
							// retrieveContext calls also set prj again as a side effect.
							if(file!=null) {
								autosarResourceList.add(retrieveContext(file));
							}
							else {
								autosarResourceList.addAll(retrieveContext(prj));
							}
							
							// getEditingDomain reads prj, which the retrieveContext call just
							// above has set.
							final TransactionalEditingDomain domain = getEditingDomain();
							
							AbstractEMFOperation operation = new AbstractEMFOperation(domain, "Remove all diagrams") {
								@Override
								protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
									removeAllDiagrams(autosarResourceList);
									
									return Status.OK_STATUS;
								}
							};
							// Tagging the operation with the active part's undo context lets undo
							// from that part revert the removal.
							operation.addContext((IUndoContext) page.getActivePart().getAdapter(IUndoContext.class));
							IOperationHistory history = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
							
							try {
								// The operation history runs doExecute inside the domain's write
								// transaction. An ExecutionException is only logged, so run still
								// goes on to save.
								history.execute(operation, new NullProgressMonitor(), null);
							} catch (ExecutionException e) {
								String pluginId = "com.calveria.swt.diagrams.rcp"; 
								Platform.getLog(Platform.getBundle(pluginId)).log(
										new Status(IStatus.ERROR, pluginId, "Can not remove all diagrams", e));
							}
						}
						
					},
					null, 
					IWorkspace.AVOID_UPDATE, 
					new NullProgressMonitor()
			);
		} catch (CoreException ex) {
			String pluginId = "com.calveria.swt.diagrams.rcp"; 
			Platform.getLog(Platform.getBundle(pluginId)).log(
					new Status(IStatus.ERROR, pluginId, "Can not remove all diagrams", ex));
		}
		
		save(autosarResourceList);
		
		// Returns true even when one of the errors above was logged.
		return true;
	}
	
	/**
	 * Remove all diagrams from the diagram plug-in
	 */
	private void removeAllDiagrams(List<Resource> autosarResourceList) {

		for (Resource resource : autosarResourceList) {
			/*
			 * Delete diagram extensions from ARPackages
			 * */
			List<ARPackage> packageList = getAutosarObjects(resource, ARPackage.class);
		
			for(ARPackage arpackage : packageList) {
				// The two keys are checked independently, so one package can reach
				// closeDiagramEditor twice. The second call finds no editor and does nothing.
				if(((ARPackage)arpackage).getExtensions().get(TOPOLOGY_DIAGRAM_KEY)!=null) {
					
					// The editor is closed before its extension entry is removed, and it is closed
					// without saving, so it cannot write the diagram back.
					closeDiagramEditor(arpackage);
					
					((ARPackage)arpackage).getExtensions().remove(TOPOLOGY_DIAGRAM_KEY);
				}
				if(((ARPackage)arpackage).getExtensions().get(SWC_DIAGRAM_KEY)!=null) {
					
					closeDiagramEditor(arpackage);

					((ARPackage)arpackage).getExtensions().remove(SWC_DIAGRAM_KEY);
				}
			}
			/*
			 * Delete diagram extensions from systems
			 * */
			List<autosar3x.system.System> systemList = getAutosarObjects(resource, autosar3x.system.System.class);
			
			for(autosar3x.system.System system : systemList) {
				// A system can hold both a topology and an ECU mapping diagram; each key is
				// removed separately.
				if(system.getExtensions().get(TOPOLOGY_DIAGRAM_KEY)!=null) {
					
					closeDiagramEditor(system);
					
					system.getExtensions().remove(TOPOLOGY_DIAGRAM_KEY);
				}
				
				if(system.getExtensions().get(ECUMAPPING_DIAGRAM_KEY)!=null) {
					
					closeDiagramEditor(system);

					system.getExtensions().remove(ECUMAPPING_DIAGRAM_KEY);
				}
			}
			/*
			 * Delete diagram extensions from ComponentTypes
			 * */
			List<ComponentType> componentList = getAutosarObjects(resource, ComponentType.class);
			
			for(ComponentType component : componentList) {
				if(((ComponentType)component).getExtensions().get(SWC_DIAGRAM_KEY)!=null) {

					closeDiagramEditor(component);

					((ComponentType)component).getExtensions().remove(SWC_DIAGRAM_KEY);
				}
				
				//Delete mode managers (state machines)
				List<String> modeKeys = new ArrayList<String>();
				// Matching keys are collected first and removed after the loop, so the extension
				// map is never changed while its key set is being iterated.
				for(String key : component.getExtensions().keySet()) {
					// Prefix match: every key that begins with the mode manager key counts,
					// whatever suffix follows it.
					if(key.startsWith(MODEMANAGER_DIAGRAM_KEY)) {
						modeKeys.add(key);
					}
				}
				// Only components that actually had mode manager keys trigger the editor lookup
				// below.
				if(modeKeys.size()>0) {
					//Close the mode manager diagram editor opened on the model root
					List<Resource> retrieveContexts = retrieveContext(prj);
					// The context is the root object of the first AUTOSAR resource of prj, which
					// is not necessarily the resource being processed. This retrieveContext call
					// clears prj when the project has no AUTOSAR resources.
					if(retrieveContexts!=null && retrieveContexts.size()>0) {
						EObject context = null;
						EList<EObject> contents = retrieveContexts.get(0).getContents();
						if(contents!=null && !contents.isEmpty()) {
							context = contents.get(0);
						}
						if(context!=null) {
							IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
							// Finds every open editor with the mode manager editor id, whatever
							// its input.
							IEditorReference[] modeManagerEditors = page.findEditors(null, MODEMANAGER_EDITOR_ID, IWorkbenchPage.MATCH_ID);
							for(IEditorReference ref : modeManagerEditors) {
								IEditorPart editor;
								// An editor whose model equals the root is closed without saving,
								// and the break closes at most one. A PartInitException skips just
								// that reference.
								try {
									if(ref.getEditorInput() instanceof ABDiagramEditorInput<?>) {
										ABDiagramEditorInput<?> input = (ABDiagramEditorInput<?>)ref.getEditorInput();
										if(input.getModel()!=null && input.getModel().equals(context)) {
											editor = ref.getEditor(true);
											page.closeEditor(editor, false);
											break;
										}
									}
								} catch (PartInitException e) {}
								
							}
						}
					}
					//remove mode managers from extensions
					for(String key : modeKeys) {
						// Keys are removed only here, after the iteration over the key set has
						// finished.
						component.getExtensions().remove(key);
					}
				}
			}
			/*
			 * Delete diagram extensions from InternalBehavior
			 * */
			List<InternalBehavior> ibList = getAutosarObjects(resource, InternalBehavior.class);
			
			for(InternalBehavior ib : ibList) {
				if(((InternalBehavior)ib).getExtensions().get(RUNNABLE_DIAGRAM_KEY)!=null) {

					closeDiagramEditor(ib);

					((InternalBehavior)ib).getExtensions().remove(RUNNABLE_DIAGRAM_KEY);
				}				
			}
			/*
			 * Delete diagram extensions from CompositionType
			 * */
			List<CompositionType> compositionList = getAutosarObjects(resource, CompositionType.class);
			// Only the composition diagram key is handled on compositions.
			for(CompositionType composition : compositionList) {
				if(((CompositionType)composition).getExtensions().get(COMPOSITION_DIAGRAM_KEY)!=null) {

					closeDiagramEditor(composition);

					((CompositionType)composition).getExtensions().remove(COMPOSITION_DIAGRAM_KEY);
				}				
			}
		}
	}
	
	@Override
	public void initialize(ActionScriptContext sc) {
		sc.setCategory("Diagrams"); //$NON-NLS-1$
		sc.setLabel("Remove all diagrams"); //$NON-NLS-1$
	}
	
	@Override
	public boolean isActivable(ActionScriptContext sc) {
		// Both fields are cleared first, so state from an earlier selection cannot reach run.
		prj = null;
		file = null;

		try {
			if (sc.selectionMatches(IFile.class)) {

				// On success retrieveContext sets file and prj; otherwise it leaves both null.
				if (retrieveContext((IFile)sc.getSelection()) != null) {
					return true;
				}
				return false;
			} 
			else if (sc.selectionMatches(IProject.class)) {

				// A closed project is rejected before its resources are scanned.
				if (!((IProject) sc.getSelection()).isOpen()) {
					return false;
				}

				if (retrieveContext((IProject) sc.getSelection()) != null) {
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			// Any exception during the lookup disables the action and clears the selection state.
			prj = null;
			file = null;
			return false;
		}
		
		// Reached when the selection is neither a file nor a project.
		prj = null;
		file = null;
		return false;
	}

	@Override
	public void release(ActionScriptContext sc) {
	    // Do nothing
	}
	
	/**
	 * Retrieve the context (i.e) the AUTOSAR resource of the file on which the
	 * ActionScript operation applies on
	 * @param inputFile
	 *          the currently selected file
	 * @return the AUTOSAR resource of the file, or null if there is none
	 */
	private Resource retrieveContext(IFile inputFile) {
	  // prj is set before the domain lookup because getEditingDomain and getAutosarRelease read
	  // it.
	  prj = inputFile.getProject();
	  URI uri = URI.createPlatformResourceURI(inputFile.getFullPath().toString(), true);

	  TransactionalEditingDomain ed = getEditingDomain();
	  if (ed == null) {
	    prj = null;
	    return null;
	  }

	  // The false argument means the resource is not loaded on demand, so only resources already
	  // in the domain's resource set qualify.
	  Resource resource = ed.getResourceSet().getResource(uri, false);
	  // A resource qualifies only if its first root object is an AUTOSAR element; an empty
	  // resource is rejected.
	  if (resource != null && resource.getContents().size() > 0 &&
			  resource.getContents().get(0) instanceof AUTOSAR) {
		  file = inputFile;
		  return resource;
	  }
	  else {
		  prj = null;
		  return null;
	  }
	}
	
	/**
	 * Retrieve the context (i.e) the project on which the ActionScript operation
	 * applies on
	 * 
	 * @param inputProject
	 * @return the AUTOSAR resources of the project, or null if there are none
	 */
	private List<Resource> retrieveContext(IProject inputProject) {
	  prj = inputProject;
	  // Asks for the project's resources filtered by the AUTOSAR release configured for that
	  // project.
	  List<Resource> resources = EcorePlatformUtil.getFilteredResources(prj,
	      getAutosarRelease());
	  List<Resource> output = new ArrayList<Resource>();
	  if(resources.size() > 0){
		  /*
		   *  Collect all Autosar resources in a List
		   */
		  for (Resource resource : resources) {
			  if (resource.getContents().size() > 0 &&
					  resource.getContents().get(0) instanceof AUTOSAR){
				  output.add(resource);
			  }
		  }
	  }
	  // An empty result becomes null, not an empty list, and prj is cleared.
	  if(output.size() > 0){
		  return output;
	  }
	  else{
		  prj = null;
		  return null;
	  }	  
	}
	
	public void save(List<Resource> resources) {
		try {
			// Waits for jobs in the model loading family to finish before saving. Cancellation or
			// interruption is ignored and saving proceeds anyway.
			Job.getJobManager().join(IExtendedPlatformConstants.FAMILY_MODEL_LOADING, new NullProgressMonitor());
		} catch (OperationCanceledException e) {
			// Nothing to do here
		} catch (InterruptedException e) {
			// Nothing to do here
		}
		// Each resource is saved separately, including the resources where nothing was removed.
		for (Resource res : resources) {
			ModelSaveManager.INSTANCE.saveModel(res, true, new NullProgressMonitor());
		}
	}
	
	
	private <E extends EObject> List<E> getAutosarObjects(Resource resource, Class<E> cls) {
		List<E> tmp = new ArrayList<E>();
		
		// Walks the whole containment tree from getAllContents and yields only instances of cls.
		TreeIterator<E> iterator = AutosarUtil.instanceIterator(resource.getAllContents(), cls);
		while (iterator.hasNext()) {
			tmp.add((E)iterator.next());		
		}
		
		// The list is fully built before the caller starts removing extension entries.
		return tmp;
	}
	
	/**
	 * findEditor matches open editors by input equality, so an editor is found only if
	 * ABDiagramEditorInput treats this probe, built with two empty strings, as equal to that
	 * editor's input.
	 */
	private <T> void closeDiagramEditor(T object) {
		
		//Close diagram editor if opened
		ABDiagramEditorInput<T> input = new ABDiagramEditorInput<T>(object, "", "");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart editor = page.findEditor(input);
		
		if(editor!=null) {
			// The false argument closes the editor without asking to save it.
			page.closeEditor(editor, false);
		}
	}
	
	  protected IMetaModelDescriptor getAutosarRelease() {
	    // With no project there is no release, so the result is null.
	    return prj == null ? null : AutosarPreferenceUtil.getAutosarRelease(prj);
	  }
	  
	  protected TransactionalEditingDomain getEditingDomain() {
	    IMetaModelDescriptor autosarRelease = getAutosarRelease();
	    // Returns null when either prj or its release is missing; retrieveContext(IFile) then
	    // reports that there is no context.
	    return prj == null || autosarRelease == null
	        ? null
	        : WorkspaceEditingDomainUtil.getEditingDomain(prj, autosarRelease);
	}
}
