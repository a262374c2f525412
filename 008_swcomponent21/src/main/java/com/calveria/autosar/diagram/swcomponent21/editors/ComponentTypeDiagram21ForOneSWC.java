/*
 * Shows a diagram of a single ComponentType: it keeps that one type, draws it as the only
 * component, and gets the used and visible port interfaces from it through DiagramUtils. When
 * nothing is selected, getActions offers "Open Composition Diagram" if a loaded script project
 * names the composition plugin, then the main element's own actions; common actions are added in
 * every case. That open action finds the compositions holding a prototype of this type, lets the
 * user pick one when several match, and opens a composition editor with the active part's undo
 * context.
 */
package com.calveria.autosar.diagram.swcomponent21.editors;

import autosar21.swcomponent.components.ComponentType;
import autosar21.swcomponent.composition.ComponentPrototype;
import autosar21.swcomponent.composition.CompositionType;
import autosar21.swcomponent.portinterface.PortInterface;

import com.calveria.ab.common21.utils.ARPackageUtil;
import com.calveria.ab.common21.utils.IdentifiableUtil21;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.swcomponent21.elements.ComponentTypeElement;
import com.calveria.autosar.diagram.swcomponent21.utils.DiagramAdapterForOneSWC;
import com.calveria.autosar.diagram.swcomponent21.utils.DiagramUtils;
import com.calveria.ecl.pluglet.scripting.context.ScriptContext;
import com.calveria.ecl.pluglet.scripting.script.IScriptManager;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptManager;
import com.calveria.eclipse.dialogs.CustomDialog;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.ListField;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.EditingContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ComponentTypeDiagram21ForOneSWC extends ComponentTypeDiagram21 {
	private ComponentType componentType = null;

	public ComponentTypeDiagram21ForOneSWC(ComponentType componentType) {
		this.componentType = componentType;
		// The component must sit in a resource backed by a workspace file, since the project is
		// taken from that file.
		this.project = WorkspaceSynchronizer.getFile(componentType.eResource()).getProject();	
	}

	public String getHeaderText() {
		return "SWComponentType Diagram : " + componentType.getShortName();
	}

	protected Set<PortInterface> getAllUsedPortInterfacesOfDiagram(){
		return DiagramUtils.eINSTANCE.findUsedPortInterfaces(componentType);		
	}

	protected List<ComponentType> getAllComponentTypesOfDiagram(){
		//Creation des rectangles représentant les composants du fichier
		List<ComponentType>  componentTypes = new ArrayList<ComponentType>();
		// The list always holds exactly this one type, so the diagram draws a single component
		// rectangle.
		componentTypes.add(componentType);
		return componentTypes;
	}
	
	public Set<PortInterface> getExtraPortInterfaces(){
		return DiagramUtils.eINSTANCE.findVisibleInterface(componentType);
	}

	public List<Action> getActions(final EditingContext context) {
		List<Action> actions = new ArrayList<Action>();
		// Diagram-specific entries appear only with an empty selection; addCommonActions below
		// runs either way.
		if (context.getSelectedElements().size() == 0) {
			boolean isExist = false;
			IScriptManager scmanager = ScriptManager.getInstance();
			for (ScriptContext<?> sc : scmanager.getScriptContexts()){
				// The composition plugin counts as present when any script context's project
				// string contains its id; the loop stops at the first match.
				if (sc.getScriptProject().toString().indexOf("com.calveria.autosar.diagram.composition21") != -1){
					isExist = true;
					break;
				}
			}
			
			if(isExist){
				Action openCompositionDiagram = new Action.Stub("Open Composition Diagram", null, 8){
					public void run(){
						// getModel can be null after setModel(null), so the search is skipped
						// then.
						if (ComponentTypeDiagram21ForOneSWC.this.getModel() == null){
							return ;
						}
						
						final Set<CompositionType> desiredCompoList = new HashSet<CompositionType>();
						// Every CompositionType in the model is scanned for prototypes typed by
						// this component; the set keeps a composition once even if it holds, say,
						// two such prototypes.
						for (CompositionType compoType : ARPackageUtil.getAllElements(ComponentTypeDiagram21ForOneSWC.this.getModel(), CompositionType.class)){
							for (ComponentPrototype prototype : compoType.getComponents()){
								if (ComponentTypeDiagram21ForOneSWC.this.getModel().equals(prototype.getType())){
									desiredCompoList.add(compoType);
								}
							}
						}
						
						CompositionType toOpen = null;
						// No match opens nothing, one match opens directly, and two or more need
						// the user to choose.
						if (desiredCompoList.isEmpty()){
							return;
						}else if (desiredCompoList.size()==1){
							toOpen = desiredCompoList.iterator().next();
						}else{
							
							ListField<CompositionType> compositionToOpenField = new ListField<CompositionType>("Open", new ArrayList<CompositionType>(desiredCompoList)){
								@Override
								public String getText(CompositionType element) {
									return element.getShortName() + " [" + IdentifiableUtil21.getFullyQualifiedName(element) +"]";
								}
							};
							// The first element of the HashSet is preselected, so which
							// composition that is follows the set's iteration order.
							compositionToOpenField.setSelection(desiredCompoList.iterator().next());
		
							CustomDialog dialog = new CustomDialog(
									context.getControl().getShell(), 
									"Autosar Builder", 
									"Choose CompositionType to open", 
									"",
									new IField[] { 
											compositionToOpenField });
							// Only a result of 0 reads the chosen item; any other result leaves
							// toOpen null and nothing opens.
							if (dialog.open() == 0) {
								toOpen = compositionToOpenField.getSelection();
							}
						}
						
						if (toOpen != null){
							IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
							ABDiagramEditorInput<CompositionType> compositionEditorInput = new ABDiagramEditorInput<CompositionType>(toOpen, toOpen.getShortName(), "Composition Diagram on " + toOpen.getShortName());
							// The undo context comes from the currently active part, so the new
							// editor shares that part's undo history.
							compositionEditorInput.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
							try {
								page.openEditor(compositionEditorInput,"com.calveria.autosar.diagram.compositonEditor21");
							} catch (PartInitException e) {
								// A failure to open is only printed; the user gets no dialog.
								e.printStackTrace();
							}
						}
					}
					
					public int getVisibility(){
						// Visibility is 1 with an empty selection and 4 otherwise.
						return (context.getSelectedElements().isEmpty()) ? 1 : 4;
					}

					public int getExecutionModel(){
						return 0;
					}
				};
				
				actions.add(openCompositionDiagram);
			}
			
			
			// The element drawn for this component is looked up on the diagram; if it is absent,
			// its own actions are left out.
			ComponentTypeElement mainElement = (ComponentTypeElement)context.getDiagram().findElement(ComponentTypeElement.class, componentType);
			if (mainElement != null){
				mainElement.addComponentTypeElementActions(context, actions);
			}
		}
		addCommonActions(context, actions);
		return actions;
	}

	@Override
	public ComponentType getModel() {
		return componentType;
	}

	public void setModel(ComponentType model) {
		this.componentType = model;
	}
	/**
	 * The adapter is built on the first call and reused afterwards, bound to this diagram.
	 */
	protected Adapter getAdapter(){
		if (adapter == null){
			adapter = new DiagramAdapterForOneSWC(this);
		}
		return adapter;
	}
}
