/*
 * An EMF adapter that turns shortName changes on the diagram's model objects into a pair of old
 * and new absolute qualified names. The pair is handed to the diagram so it can update its
 * admin-data descriptions. A listener on the global operation history records the type of the
 * latest history event. Notifications are skipped while that type is ABOUT_TO_UNDO or
 * ABOUT_TO_REDO. dispose must be called to unregister the listener from the shared history.
 */
package com.calveria.autosar.diagram.composition21.utils;

import com.calveria.autosar.diagram.composition21.editor.CompositionDiagram21;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EAttribute;

/**
 * 
 *	We listen component object of the diagram
 * 
 */
public class DiagramAdapter extends AdapterImpl {

	private final CompositionDiagram21 diagram ;
	
	private IOperationHistoryListener operationHistoryListenner = null;
	/**
	 * DONE is the starting value, so renames are tracked before any history event arrives. Every
	 * later event of any operation overwrites this value; once an undo completes, tracking
	 * resumes.
	 */
	private int eventType = OperationHistoryEvent.DONE;
	
	public DiagramAdapter(CompositionDiagram21 diagram) {
		super();
		this.diagram = diagram;
		operationHistoryListenner = new IOperationHistoryListener(){

			public void historyNotification(OperationHistoryEvent event) {
				eventType = event.getEventType();
			}
		};
		OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(operationHistoryListenner);
	}
	
	public void dispose(){
		if(operationHistoryListenner != null){
			OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(operationHistoryListenner);
			operationHistoryListenner = null;
		}
	}

	@Override
	public void notifyChanged(Notification msg) {
		//renames are not tracked while an undo or redo is about to run
		if( eventType != OperationHistoryEvent.ABOUT_TO_REDO &&
				eventType != OperationHistoryEvent.ABOUT_TO_UNDO &&
				msg.getEventType() == Notification.SET){
			if(msg.getFeature() instanceof EAttribute){
				EAttribute attribute = (EAttribute) msg.getFeature();
				if(attribute.getName().equals("shortName") && msg.getNewValue()!=null){
					String newAbsoluteQualifiedName = AutosarURIFactory.getAbsoluteQualifiedName(msg.getNotifier());
					// The notifier's name already ends with the new short name, so that suffix is
					// cut off and the old one appended. For example, "/Pkg/Comp2" with new "Comp2"
					// (5 chars) becomes "/Pkg/" + "Comp1" = "/Pkg/Comp1".
					String oldAbsoluteQualifiedName = newAbsoluteQualifiedName.substring(0, newAbsoluteQualifiedName.length() - ((String)msg.getNewValue()).length()) + (String)msg.getOldValue();
					diagram.updateChangedModelDescriptionForAdminData(oldAbsoluteQualifiedName, newAbsoluteQualifiedName);
				}
			}
		}
		// The base adapter still receives every notification, whether tracked or not.
		super.notifyChanged(msg);
	}
}
