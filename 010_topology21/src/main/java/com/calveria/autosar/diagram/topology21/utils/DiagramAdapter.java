/*
 * Turns renames of topology model elements into diagram updates. The constructor registers a
 * listener on the global operation history that keeps the type of the latest history event.
 * notifyChanged then acts only on a SET of the "shortName" attribute on a PhysicalChannel,
 * ECUInstance, CommunicationCluster or SystemTopologyType. For each such rename it passes the old
 * and new absolute qualified names to the diagram. dispose() must be called to unregister the
 * history listener.
 */
package com.calveria.autosar.diagram.topology21.utils;

import autosar21.system.topology.CommunicationCluster;
import autosar21.system.topology.ECUInstance;
import autosar21.system.topology.PhysicalChannel;
import autosar21.system.topology.SystemTopologyType;

import com.calveria.autosar.diagram.topology21.editors.TopologyDiagram21;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EAttribute;

public class DiagramAdapter extends AdapterImpl {

	private TopologyDiagram21 diagram;
	/**
	 * Listener held so dispose() can remove the same instance; null once removed.
	 */
	private IOperationHistoryListener operationHistoryListenner = null;
	// last operation history event type seen
	private int eventType = 4; 

	/**
	 * Registers with the process-wide operation history, so each adapter stays listed there until
	 * dispose() runs.
	 */
	public DiagramAdapter(TopologyDiagram21 d) {
		diagram = d;
		operationHistoryListenner = new IOperationHistoryListener() {
			
			@Override
			public void historyNotification(OperationHistoryEvent event) {
				eventType = event.getEventType();				
			}
		};
		OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(operationHistoryListenner);		
	}
	
	/**
	 * Safe to call twice; the second call finds the listener already null and does nothing.
	 */
	public void dispose() {
		if(null != operationHistoryListenner) {
			OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(operationHistoryListenner);
			operationHistoryListenner = null;
		}
	}

	@Override
	public void notifyChanged(Notification msg) {
		// Renames are ignored while the latest history event type is 2 or 3; any other event type
		// lets a shortName SET through.
		if (eventType != 2
				&& eventType != 3
				&& msg.getEventType() == Notification.SET
				&& msg.getFeature() instanceof EAttribute
				&& ((EAttribute)msg.getFeature()).getName().equals("shortName")
		) {
			Object notifier = msg.getNotifier();
			if (notifier instanceof PhysicalChannel
					|| notifier instanceof ECUInstance
					|| notifier instanceof CommunicationCluster
					|| notifier instanceof SystemTopologyType
			) {
				// Ecore自動生成コードのgetObjectでは、 Notifier オブジェクトの内容は最新の値になっているので 、
				// msgのOldValueを使用して、以前の名前を算出する。
				String newAbsoluteQualifiedName = AutosarURIFactory.getAbsoluteQualifiedName(notifier);
				// The old name is rebuilt by replacing the trailing new short name; e.g. new name
				// "/Pkg/Topo/EcuB" with new value "EcuB" (4 chars) keeps "/Pkg/Topo/" and appends
				// old value "EcuA".
				String oldAbsoluteQualifiedName = newAbsoluteQualifiedName.substring(0, newAbsoluteQualifiedName.length() - ((String)msg.getNewValue()).length()) + (String)msg.getOldValue();
				diagram.updateChangedModelDescriptionForAdminData(oldAbsoluteQualifiedName, newAbsoluteQualifiedName);
			}
		}
		// Always forwarded, whether or not a rename was reported.
		super.notifyChanged(msg);
	}
}
