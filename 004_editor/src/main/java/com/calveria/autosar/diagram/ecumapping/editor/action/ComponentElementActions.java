/*
 * Builds the two context actions for a component element in the ECU mapping diagram. One opens a
 * nested sub diagram inside the current diagram; the other opens a separate workbench editor for
 * the component's type. Both read the element's component type when they run, so their label and
 * behaviour follow the current model rather than the model at creation time. Composition types
 * open the composition editor directly, while atomic and calprm types open the software component
 * editor inside an EMF operation run through the workbench operation history.
 */
package com.calveria.autosar.diagram.ecumapping.editor.action;

import autosar3x.swcomponent.components.AtomicSoftwareComponentType;
import autosar3x.swcomponent.components.CalprmComponentType;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.composition.CompositionType;

import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.composition30.editor.CompositionEditor;
import com.calveria.autosar.diagram.composition30.elements.ComponentElement;
import com.calveria.autosar.diagram.ecumapping.editor.EcuMappingDiagram;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.EditingContext;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ComponentElementActions
{
   /**
    * Returns a new list with the sub-diagram action first and the component-diagram action second;
    * each call builds fresh action instances bound to the given element.
    */
   public static List<Action> getActions(ComponentElement element,
                                         EditingContext context)
   {
      // Create Actions
      ArrayList<Action> actions = new ArrayList<Action>();
      actions.add(getOpenSubDiagramAction(element, context));
      actions.add(getOpenComponentDiagramAction(element, context));
      return actions;
   }

   public static Action getOpenSubDiagramAction(final ComponentElement element,
                                                final EditingContext context)
   {
      // The action does nothing unless the element's type is a composition and the element's
      // external control is an EcuMappingDiagram, which then opens the sub diagram for this
      // element.
      return new Action.Stub("Open Sub Diagram", null, 8)
      {
         public void run()
         {
            ComponentType type = element.getModel().getType();
            if (type instanceof CompositionType) {
               Diagram externalControl = element.getExternalControl();
               if (externalControl != null
                     && (externalControl instanceof EcuMappingDiagram)) {
                  ((EcuMappingDiagram)externalControl).openSubDiagram(element);
               }
            }
         }
      };
   }

   public static Action getOpenComponentDiagramAction(final ComponentElement element,
                                                      final EditingContext context)
   {
      return new Action.Stub("Open Component Diagram ...", null, 3)
      {
         // Specify the Label
         public String getLabel()
         {
            // The label is chosen each time it is asked for, so it tracks type changes; a null
            // type fails the instanceof check and falls back to the component wording.
            if (element.getModel().getType() != null) {
               if (element.getModel().getType() instanceof CompositionType)
                  return "Open Composition Diagram ...";
            }
            return "Open Component Diagram ...";
         }

         // Specify the action to perform
         public void run()
         {
            // Three cases are handled: compositions, atomic or calprm components, and any other
            // type, for which the action does nothing.
            ComponentType type = element.getModel().getType();
            if (type instanceof CompositionType) {
               // Skips the composition that is already the model of the diagram in this editing
               // context, so only other compositions are opened.
               if (type != context.getDiagram().getModel()) {
                  CompositionType composition = (CompositionType)type;
                  IWorkbenchPage page = PlatformUI.getWorkbench()
                                                  .getActiveWorkbenchWindow()
                                                  .getActivePage();
                  // The input carries the composition as model and its short name as name; a
                  // composition named Body gets the tooltip "Composition Diagram on Body".
                  ABDiagramEditorInput<CompositionType> input = new ABDiagramEditorInput<CompositionType>(composition,
                                                                                                          composition.getShortName(),
                                                                                                          "Composition Diagram on "
                                                                                                                + composition.getShortName());
                  // Relink the undo context to be the correct one
                  input.undoContext = (IUndoContext)page.getActivePart()
                                                        .getAdapter(IUndoContext.class);
                  try {
                     // An editor that fails to open is only printed to standard error; the action
                     // reports nothing further.
                     page.openEditor(input,
                                     CompositionEditor.EDITOR_ID);
                  } catch (PartInitException e) {
                     e.printStackTrace();
                  }
               }
            } else if ((type instanceof AtomicSoftwareComponentType)
                  || (type instanceof CalprmComponentType)) {
               /*
               Atomic and calprm components: open the SwComponent Diagram for this
               element through a new undoable operation
               */
               IWorkbenchPage page = PlatformUI.getWorkbench()
                                               .getActiveWorkbenchWindow()
                                               .getActivePage();
               // The operation runs in the transactional editing domain that owns the component
               // type, so the editor is opened inside a transaction on that domain.
               TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(type);
               AbstractEMFOperation operation = new AbstractEMFOperation(domain,
                                                                         "Open",
                                                                         null)
               {
                  // Builds an input with a tooltip such as "SwComponentType Diagram : Sensor" and
                  // opens the software component editor by its literal editor id. A
                  // PartInitException is turned into an ERROR status rather than thrown, so the
                  // history receives a failed status instead of an exception.
                  protected IStatus doExecute(IProgressMonitor monitor,
                                              IAdaptable info) throws ExecutionException
                  {
                     String toolTip = "SwComponentType Diagram : "
                                      + type.getShortName();
                     ABDiagramEditorInput<ComponentType> input = new ABDiagramEditorInput<ComponentType>(type,
                                                                                                         type.getShortName(),
                                                                                                         toolTip);
                     // Relink the undo context to be the correct one
                     input.undoContext = (IUndoContext)page.getActivePart()
                                                           .getAdapter(IUndoContext.class);
                     try {
                        // Open corresponding Editor 
                        page.openEditor(input,
                                        "com.calveria.autosar.diagram.swcomponent30.one");
                     } catch (PartInitException e) {
                        return new Status(IStatus.ERROR,
                                          "com.calveria.swt.diagrams.rcp",
                                          "can't open",
                                          e);
                     }
                     return Status.OK_STATUS;
                  };
               };
               // Relink the undo context to be the correct one 
               operation.addContext((IUndoContext)page.getActivePart()
                                                      .getAdapter(IUndoContext.class));
               IWorkbench workbench = PlatformUI.getWorkbench();
               IOperationHistory history = workbench.getOperationSupport()
                                                    .getOperationHistory();
               // Execution goes through the workbench operation history with a progress monitor
               // that ignores progress and no extra info object. An ExecutionException is written
               // to the log of the rcp diagrams bundle instead of reaching the caller.
               try {
                  // Executes the command
                  history.execute(operation,
                                  new NullProgressMonitor(),
                                  null);
               } catch (ExecutionException e) {
                  String pluginId = "com.calveria.swt.diagrams.rcp";
                  Platform.getLog(Platform.getBundle(pluginId))
                          .log(new Status(IStatus.ERROR, pluginId, "Action execution failed", e));
               }
            }
         }

         public int getExecutionModel()
         {
            return 0;
         }
      };
   }
}
