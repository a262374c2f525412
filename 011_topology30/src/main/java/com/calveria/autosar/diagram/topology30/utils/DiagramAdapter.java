/*
 * Acts as an EMF adapter that turns renames of physical channels, ECU instances and communication
 * clusters into calls to TopologyDiagram30 with the old and new absolute qualified names. Its
 * constructor registers a listener on the global operation history. That listener records the type
 * of the latest history event, and notifyChanged uses it to skip renames while a redo or undo is
 * about to run. Call dispose to remove the listener; until then the history keeps a reference to
 * this adapter.
 */
package com.calveria.autosar.diagram.topology30.utils;

import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;

import com.calveria.autosar.diagram.topology30.editors.TopologyDiagram30;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EAttribute;

public class DiagramAdapter extends AdapterImpl
{
	private TopologyDiagram30 diagram;
	/**
	 * operation history listener
	 */
	private IOperationHistoryListener operationHistoryListenner = null;
	/**
	 * event type of operation history
	 */
	private int eventType = 4;

	public DiagramAdapter(TopologyDiagram30 d)
	{
		diagram = d;
		// init operation history listener
		operationHistoryListenner = new IOperationHistoryListener()
		{
			public void historyNotification(OperationHistoryEvent event)
			{
				DiagramAdapter.this.eventType = event.getEventType();
			}
		};
		OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(operationHistoryListenner);
	}

	/**
	 * Can be called more than once; after the first call the listener reference is null and later
	 * calls do nothing.
	 */
	public void dispose()
	{
		if(operationHistoryListenner != null)
		{
			OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(operationHistoryListenner);
			operationHistoryListenner = null;
		}
	}

	@Override
	public void notifyChanged(Notification msg)
	{
		// ignore renames while a redo (2) or undo (3) is about to run
		if(eventType != 2 &&
				eventType != 3 && msg.getEventType() == Notification.SET)
		{
			// Only a SET of the attribute named "shortName" counts as a rename.
			if((msg.getFeature() instanceof EAttribute) && (((EAttribute) msg.getFeature()).getName()
					.equals("shortName")))
			{
				if(msg.getNotifier() instanceof PhysicalChannel || msg.getNotifier() instanceof EcuInstance ||
						msg.getNotifier() instanceof CommunicationCluster)
				{
					String newAbsoluteQualifiedName = AutosarURIFactory.getAbsoluteQualifiedName(msg.getNotifier());
					// Builds the old name by cutting the new short name off the end of the new
					// qualified name and appending the old short name. For example, renaming
					// "EcuOld" to "EcuA" gives the new name "/Pkg/EcuA": 9 − 4 leaves "/Pkg/", so
					// the old name is "/Pkg/EcuOld". This relies on the qualified name ending with
					// the short name.
					String oldAbsoluteQualifiedName = newAbsoluteQualifiedName.substring(0, newAbsoluteQualifiedName
							.length() - ((String) msg.getNewValue()).length()) + (String) msg.getOldValue();
					diagram.updateChangedModelDescriptionForAdminData(oldAbsoluteQualifiedName,
							newAbsoluteQualifiedName);
				}
			}
		}
		// Passes every notification to the base adapter, whether or not it was handled above.
		super.notifyChanged(msg);
	}
}
