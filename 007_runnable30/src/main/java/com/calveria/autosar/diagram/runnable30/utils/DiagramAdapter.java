/*
 * EMF adapter that watches model objects for a change to their shortName attribute and passes the
 * old and new absolute qualified names to the diagram, so it can update its admin data. A listener
 * on the global operation history records the type of the latest history event. Renames that
 * arrive while an undo or redo is about to run are skipped. dispose must be called to unregister
 * that listener.
 */
package com.calveria.autosar.diagram.runnable30.utils;

import com.calveria.autosar.diagram.runnable30.editors.RunnableDiagram30;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EAttribute;

public class DiagramAdapter extends AdapterImpl {

	private RunnableDiagram30 diagram;
	private IOperationHistoryListener operationHistoryListenner = null;
	/**
	 * Starts as DONE so that notifications before any history event are handled; afterwards it
	 * holds the type of the most recent event.
	 */
	private int eventType = OperationHistoryEvent.DONE;
	
	/**
	 * Constructor
	 * @param diag - the specified diagram
	 */
	public DiagramAdapter(RunnableDiagram30 diag){
		diagram = diag;
		operationHistoryListenner = new IOperationHistoryListener(){
			public void historyNotification(OperationHistoryEvent event) {
				eventType = event.getEventType();
			}
		};
		// The history is global, so the listener stays registered, and keeps this adapter
		// reachable, until dispose runs.
		OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(operationHistoryListenner);
	}	

	public void dispose(){
		if (operationHistoryListenner != null){
			OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(operationHistoryListenner);
			operationHistoryListenner = null;
		}
	}
	
	@Override
	public void notifyChanged(Notification msg) {
		// Only non-null shortName sets are handled, and none while the last history event was
		// ABOUT_TO_UNDO or ABOUT_TO_REDO.
		if ((eventType != OperationHistoryEvent.ABOUT_TO_REDO) && (eventType != OperationHistoryEvent.ABOUT_TO_UNDO) 
				&& (msg.getEventType() == Notification.SET)
				&& (msg.getFeature() instanceof EAttribute)
				&& (((EAttribute)msg.getFeature()).getName().equals("shortName")) && (msg.getNewValue() != null)) {

			String	newAbsoluteQualifiedName = AutosarURIFactory.getAbsoluteQualifiedName(msg.getNotifier());
			// The new short name is stripped from the end of the new path and replaced by the old
			// one, e.g. "/Pkg/NewName" minus "NewName" (7 characters) plus "OldName" gives
			// "/Pkg/OldName". A null old value would be appended as the text "null".
			String	oldAbsoluteQualifiedName = newAbsoluteQualifiedName.substring(0, newAbsoluteQualifiedName.length() 
					- ((String)msg.getNewValue()).length()) + (String)msg.getOldValue();
			diagram.updateChangedModelDescriptionForAdminData(oldAbsoluteQualifiedName, newAbsoluteQualifiedName);
		}
		
		// Runs for every notification, handled or not.
		super.notifyChanged (msg);
	}
}
