/*
 * Watches EMF notifications and, when a shortName attribute is set, passes the object's old and
 * new absolute qualified names to the state machine diagram so its admin data follows the rename.
 * A listener on the global operation history records the last event type, which decides whether
 * renames are handled. Call dispose to unregister that listener.
 */
package com.calveria.autosar.diagram.modemanagers30.utils;

import com.calveria.autosar.diagram.modemanagers30.statemachine.StateMachineDiagram30;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EAttribute;

public class DiagramAdapter extends AdapterImpl {

   private final StateMachineDiagram30  diagram;
   private IOperationHistoryListener operationHistoryListenner = null;
   // Type of the last operation history event
   private int eventType = 4;

   public DiagramAdapter(StateMachineDiagram30  diagram) {
      super();
      this.diagram = diagram;

      operationHistoryListenner = new IOperationHistoryListener() {
         public void historyNotification(OperationHistoryEvent event) {
            eventType = event.getEventType();
         }
      };
      OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(operationHistoryListenner);
   }

   public void dispose() {
      if (operationHistoryListenner != null) {
         OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(operationHistoryListenner);
         operationHistoryListenner = null;
      }
   }

   @Override
   public void notifyChanged(Notification msg) {

      // Renames that arrive while the last history event type is 3 skip the diagram update. The
      // initial value of 4 lets changes through before any history event has been seen.
      if (eventType != 3) {
         if (msg.getEventType() == Notification.SET) {
            if (msg.getFeature() instanceof EAttribute) {
               if (((EAttribute) msg.getFeature()).getName().equals("shortName")) {
                  String newAbsoluteQualifiedName = AutosarURIFactory.getAbsoluteQualifiedName(msg.getNotifier());
                  // The new name is turned back into the old one by swapping the trailing short
                  // name, so the qualified name must end with the new value. For example,
                  // "/Pkg/NewName" with new value "NewName" (7 chars) keeps "/Pkg/" and gives
                  // "/Pkg/OldName".
                  String oldAbsoluteQualifiedName = newAbsoluteQualifiedName.substring(0, newAbsoluteQualifiedName.length()
                        - ((String) msg.getNewValue()).length())
                        + (String) msg.getOldValue();
                  diagram.updateChangedModelDescriptionForAdminData(oldAbsoluteQualifiedName, newAbsoluteQualifiedName);
               }
            }
         }
      }
      // Forwarded to the base adapter on every path, whether or not the diagram was updated.
      super.notifyChanged(msg);
   }
}
