/*
 * Supplies the two port actions of the ECU mapping editor: one maps the signal selected in the
 * editor's signal explorer onto a port, and one removes chosen signal mappings from it. Both are
 * shown only for ports with a sender-receiver interface. Their visibility also depends on the
 * current signal selection, the port's mapped signals and, for mapping, whether
 * DataMapping_ExtendedApi accepts the signal on the chosen cluster. Each run builds a component
 * prototype path from the editor's access path plus the port's own prototype and passes it to
 * DataMapping_ExtendedApi.
 */
package com.calveria.autosar.diagram.ecumapping.editor.action;

import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.portinterface.PortInterface;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;
import autosar3x.system.datamapping.DataMapping;
import autosar3x.system.fibex.fibexcore.corecommunication.AbstractSignal;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.PortPrototype_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.DataMapping_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.SoftwareComposition_ExtendedApi;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.composition30.elements.PortElement;
import com.calveria.autosar.diagram.ecumapping.editor.EcuMappingEditor;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.EditingContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

public class PortElementActions
{
   /**
    * A single shared dialog helper, created as an empty anonymous subclass, serves the info
    * message and the multi-select dialog of both actions.
    */
   static DialogToolkit dialogUtil = new DialogToolkit()
   {
   };

   /**
    * Returns a new list holding the map action and then the unmap action for the given port
    * element.
    */
   public static List<com.calveria.swt.actions.Action> getActions(final PortElement element,
                                                                 final EditingContext context,
                                                                 final EcuMappingEditor editor)
   {
      // Create Actions
      ArrayList<com.calveria.swt.actions.Action> actions = new ArrayList<com.calveria.swt.actions.Action>();
      actions.add(mapSignals(element,
                             context,
                             editor));
      actions.add(unmapSignals(element,
                               context,
                               editor));
      return actions;
   }

   public static com.calveria.swt.actions.Action mapSignals(final PortElement element,
                                                           final EditingContext context,
                                                           final EcuMappingEditor editor)
   {
      return new com.calveria.swt.actions.Action.Stub("Map Selected Signal", null, 3)
      {
         @Override
         public int getVisibility()
         {
            // Any interface that is not sender-receiver, including a null interface, returns 4
            // before the selection is read.
            PortInterface interFace = PortPrototype_ExtendedApi.getInterface(element.getModel());
            if (!(interFace instanceof SenderReceiverInterface)) {
               return 4;
            }
            // The explorer selection is cast straight to AbstractSignal, so it must be a signal or
            // null here.
            AbstractSignal selectedSignal = (AbstractSignal)editor.getSignalMappingControl()
                                                                  .getSignalExplorer()
                                                                  .getSelection();
            // With nothing selected the result is 1, the same value as for a mappable signal, so
            // run must handle the missing selection itself. A signal already mapped to this port
            // gives 3.
            if (selectedSignal == null) {
               return 1;
            } else if (element.getMappedSignals().contains(selectedSignal)) {
               return 3;
            } else {
               // Otherwise the result comes from canMap for this signal, port and system, using
               // the cluster currently set in the signal mapping control's cluster field.
               return DataMapping_ExtendedApi.canMap(selectedSignal,
                                                     element.getModel(),
                                                     editor.getSystem(),
                                                     (CommunicationCluster)editor.getSignalMappingControl().communicationClusterField.getValue())
                     ? 1
                     : 3;
            }
         }

         public void run()
         {
            // The prototype from getModel2 is appended to the list from getAccessPath before the
            // selection is checked, so the append happens even when the action stops at the info
            // message.
            List<ComponentPrototype> path = editor.getAccessPath();
            path.add(element.getModel2());
            AbstractSignal selectedSignal = (AbstractSignal)editor.getSignalMappingControl()
                                                                  .getSignalExplorer()
                                                                  .getSelection();
            if (selectedSignal == null) {
               dialogUtil.info("No selected signal in Signal tab: select first a signal.");
               return;
            }
            // Maps the signal on the port along the built path into the editor's SWC-to-ECU
            // mapping, passing the control's propagate setting on to the mapping call.
            DataMapping_ExtendedApi.mapSignalOnAnyPort(selectedSignal,
                                                       element.getModel(),
                                                       path,
                                                       editor.getSwcToEcuMapping(),
                                                       editor.getSignalMappingControl().getPropagateSignalMapping());
         }
      };
   }

   public static com.calveria.swt.actions.Action unmapSignals(final PortElement element,
                                                             final EditingContext context,
                                                             final EcuMappingEditor editor)
   {
      return new com.calveria.swt.actions.Action.Stub("Unmap Signals", null, 3)
      {
         @Override
         public int getVisibility()
         {
            PortInterface interFace = PortPrototype_ExtendedApi.getInterface(element.getModel());
            if (!(interFace instanceof SenderReceiverInterface)) {
               return 4;
            }
            return (element.getMappedSignals().isEmpty() ? 3 : 1);
         }

         @Override
         public void run()
         {
            final List<ComponentPrototype> path = editor.getAccessPath();
            path.add(element.getModel2());
            // Labels each signal in the dialog by its name and path; any other object gets no
            // text.
            ILabelProvider lab = new LabelProvider()
            {
               @Override
               public String getText(Object labelElement)
               {
                  if (labelElement instanceof AbstractSignal)
                     return IdentifiableUtil30.getNameAndPath((AbstractSignal)labelElement);
                  else
                     return null;
               }
            };
            // The dialog lists a copy of the port's mapped signals, not the element's own
            // collection, and the raw casts turn the returned list into a signal list. An empty
            // choice unmaps nothing, but the diagram is still refreshed.
            List<AbstractSignal> selectedSignals = (List<AbstractSignal>)(List)dialogUtil.inputfrommlistp(new ArrayList<AbstractSignal>(element.getMappedSignals()),
                                                                                                          "Choose Signals to Unmap",
                                                                                                          lab);
            for (AbstractSignal sig : selectedSignals) {
               // When the port's prototype is typed by a composition, unmapping is done on each
               // final port returned for this port inside that composition rather than on the
               // outer port.
               if (element.getModel2().getType() instanceof CompositionType) {
                  HashMap<PortPrototype, List<List<ComponentPrototype>>> allFinalPortsWithPaths = SoftwareComposition_ExtendedApi.getAllFinalPortsWithPaths((CompositionType)element.getModel2()
                                                                                                                                                                         .getType(),
                                                                                                                                                            element.getModel());
                  Iterator<PortPrototype> it = allFinalPortsWithPaths.keySet().iterator();
                  while (it.hasNext()) {
                     PortPrototype finalPort = it.next();
                     Iterator<List<ComponentPrototype>> paths = allFinalPortsWithPaths.get(finalPort).iterator();
                     while (paths.hasNext()) {
                        List<ComponentPrototype> localPath = paths.next();
                        // Each local path is appended to a fresh copy of the outer path, so path
                        // stays the same for the next final port and the next signal. For example,
                        // outer [A, B] and local [C] give [A, B, C].
                        List<ComponentPrototype> fullPath = new ArrayList<>(path);
                        fullPath.addAll(localPath);
                        List<DataMapping> dataMappings = (List<DataMapping>)(List)DataMapping_ExtendedApi.getDataMappings(finalPort,
                                                                                                                       sig,
                                                                                                                       fullPath,
                                                                                                                       editor.getSystem().getSoftwareComposition());
                        // unmapSignal is called once for every data mapping found for this final
                        // port, signal and full path, with the same arguments each time. If no
                        // mapping is found, no call is made for that path.
                        for (DataMapping mapping : dataMappings) {
                           DataMapping_ExtendedApi.unmapSignal(sig,
                                                               finalPort,
                                                               fullPath,
                                                               editor.getSystem());
                        }
                     }
                  }
               } else {
                  // A port on a prototype not typed by a composition is unmapped directly with the
                  // outer path.
                  DataMapping_ExtendedApi.unmapSignal(sig,
                                                      element.getModel(),
                                                      path,
                                                      editor.getSystem());
               }
            }
            // Both refreshes run only after all chosen signals are processed, so the diagram and
            // the related ports field show the state after the whole batch.
            editor.getDiagram().refreshDiagram();
            editor.getSignalMappingControl().refreshRelatedPortsField();
         }
      };
   }
}
