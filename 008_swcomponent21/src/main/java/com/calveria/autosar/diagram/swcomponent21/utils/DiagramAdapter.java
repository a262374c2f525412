/*
 * Watches EMF notifications on the model behind a ComponentTypeDiagram21 and, when an attribute
 * named shortName is set, rebuilds the old absolute qualified name and passes old and new names to
 * the diagram. The constructor registers a listener on the global operation history that only
 * remembers the type of the latest history event; notifyChanged uses it to ignore renames coming
 * from an undo or redo in progress. dispose must be called to take the listener off the global
 * history, because the anonymous listener keeps this adapter reachable.
 */
package com.calveria.autosar.diagram.swcomponent21.utils;

import com.calveria.autosar.diagram.swcomponent21.editors.ComponentTypeDiagram21;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EAttribute;

public class DiagramAdapter extends AdapterImpl {

	private ComponentTypeDiagram21 diagram;

	private IOperationHistoryListener operationHistoryListenner = null;

	/**
	 * Starts as DONE so renames are handled before any history event has arrived.
	 */
	private int eventType = OperationHistoryEvent.DONE;

	public DiagramAdapter(ComponentTypeDiagram21 diagram){
		this.diagram = diagram;
		initOperationHistoryListenner();
	}

	private void initOperationHistoryListenner() {
		if(null == operationHistoryListenner){
			operationHistoryListenner = new IOperationHistoryListener() {

				@Override
				public void historyNotification(OperationHistoryEvent event) {
					// Records every history event type, so only the most recent one decides
					// whether the next rename is skipped.
					eventType = event.getEventType();
				}
			};
			OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(operationHistoryListenner);
		}
	}

	public void dispose(){
		if(null != operationHistoryListenner){
			OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(operationHistoryListenner);
		operationHistoryListenner = null;
		}
	}

	/**
	 * Rebuilds the old name by cutting the new short name off the end of the new qualified name
	 * and appending the old short name. Example: new name /Pkg/Comp (9 chars) with new short name
	 * Comp (4 chars) gives endIndex 5, prefix /Pkg/ and old name /Pkg/Old for old short name Old.
	 */
	public void notifyChanged(Notification msg) {
		if (eventType != OperationHistoryEvent.ABOUT_TO_REDO && eventType != OperationHistoryEvent.ABOUT_TO_UNDO
				&& msg.getEventType() == Notification.SET && msg.getFeature() instanceof EAttribute && ((EAttribute) msg.getFeature()).getName().equals("shortName")) {
			// If short name changed
			String newAbsoluteQualifiedName = AutosarURIFactory.getAbsoluteQualifiedName(msg.getNotifier());
			if (msg.getNewValue() != null && newAbsoluteQualifiedName != null) {
				int endIndex = newAbsoluteQualifiedName.length() - ((String) msg.getNewValue()).length();
				// An endIndex of 0 or less means the short name is not shorter than the qualified
				// name, so no prefix can be taken and nothing is reported.
				if (endIndex > 0 && endIndex <= newAbsoluteQualifiedName.length()) {
					String oldAbsoluteQualifiedName = newAbsoluteQualifiedName.substring(0, endIndex) + ((String) msg.getOldValue());
					diagram.updateChangedModelDescriptionForAdminData(oldAbsoluteQualifiedName, newAbsoluteQualifiedName);
				}
			}
		}
		// Always reached, so the base adapter handling runs whether or not the rename branch
		// fired.
		super.notifyChanged(msg);
	}

}
