/*
 * Script action that takes a software-component-to-ECU mapping and opens the ECU mapping editor
 * for that mapping's system and ECU instance in the active workbench page. It switches off
 * element-bound debugging on the diagram controller, derives a workspace-relative file name for
 * the tooltip, and shares the active part's undo context with the new input.
 */
package com.calveria.autosar.diagram.ecumapping.editor.action;

import autosar3x.system.swmapping.SwcToEcuMapping;

import com.calveria.autosar.diagram.ecumapping.editor.EcuMappingEditor;
import com.calveria.autosar.diagram.ecumapping.editor.EcuMappingEditorInput;
import com.calveria.ecl.pluglet.scripting.iscript.Action;
import com.calveria.ecl.pluglet.scripting.iscript.IScript;
import com.calveria.swt.diagrams.DiagramController;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenMappingEditor
   implements IScript
{
   @Action(label = "Open Mapping Diagram...",
           category = "Diagrams")
   public boolean action(SwcToEcuMapping swcToEcuMapping)
   {
      // DEBUG_ELEMENT_BOUNDS is a static field, so this setting is shared by everything that reads
      // it, not only the editor opened here.
      DiagramController.DEBUG_ELEMENT_BOUNDS = false;
      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      // Drops the first 19 characters, the length of the platform resource prefix, without
      // checking that they match, then turns %20 back into spaces. For example
      // "platform:/resource/My%20Project/sys.arxml" becomes "My Project/sys.arxml"; other percent
      // escapes are kept.
      String project_filename = swcToEcuMapping.eResource()
                                               .getURI()
                                               .toString()
                                               .substring("platform:/resource/".length())
                                               .replaceAll("\\%20", " ");
      EcuMappingEditorInput input = new EcuMappingEditorInput(swcToEcuMapping.getSystemMapping().getSystem(),
                                                              swcToEcuMapping.getEcuInstance(),
                                                              "",
                                                              project_filename + ": EcuMapping diagram on "
                                                                    + swcToEcuMapping.getEcuInstance()
                                                                                     .getShortName());
      // Relink the undo context to be the correct one
      input.undoContext = (IUndoContext)page.getActivePart()
                                            .getAdapter(IUndoContext.class);
      try {
         page.openEditor(input,
                         EcuMappingEditor.EDITOR_ID);
      } catch (PartInitException e) {
         e.printStackTrace();
      }
      // Returns true even when opening the editor failed, since that exception is only printed.
      return true;
   }
}
