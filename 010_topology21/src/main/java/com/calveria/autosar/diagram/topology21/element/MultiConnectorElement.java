/*
 * Represents the link between an ECU box and a box for a whole communication cluster
 * (MultiPhysicalChannelElement), grouping the per-channel connectors between them.
 * isFullConnection counts how many of the cluster's channels the ECU is connected to, so the
 * inherited display dashes the line when some are missing. toolTipRequest builds a balloon listing
 * the connected and unconnected channels. delete lets the user choose which grouped connectors to
 * remove.
 */
package com.calveria.autosar.diagram.topology21.element;

import autosar21.system.topology.CommunicationCluster;
import autosar21.system.topology.ECUInstance;
import autosar21.system.topology.PhysicalChannel;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.eclipse.dialogs.CustomDialog;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.ListField;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.EditingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Connection between a communication cluster and an ECU instance, grouping the
 * connections to the cluster's physical channels.
 */
public class MultiConnectorElement extends ConnectorElement {
	/**
	 * These fields back getModel and getModel2 here; the inherited setModel and setModel2 write
	 * the parent's own fields, not these.
	 */
	private CommunicationCluster model;
	private ECUInstance model2;
	/**
	 * The per-channel connectors this element stands for; delete works on them.
	 */
	private List<ConnectorElement> connectorElements = new ArrayList<ConnectorElement>();

	public List<ConnectorElement> getConnectorElements() {
		return connectorElements;
	}

	public void setConnectorElements(List<ConnectorElement> connectorElements) {
		this.connectorElements = connectorElements;
	}

	@Override
	public Object getModel() {
		return model;
	}

	@Override
	public Object getModel2() {
		return model2;
	}

	public MultiConnectorElement(CommunicationCluster model, ECUInstance model2, BoxElement source, BoxElement target) {
		this.model = model;
		this.model2 = model2;
		this.source = source;
		this.target = target;
	}

	public boolean toolTipRequest(float[] point, EditingContext context) {
		MultiPhysicalChannelElement mp = null;
		EcuInstanceElement ecu = null;
		// One end must be the cluster box and the other an EcuInstanceElement.
		if (source instanceof MultiPhysicalChannelElement) {
			mp = (MultiPhysicalChannelElement) source;
			ecu = (EcuInstanceElement) target;
		} else if (target instanceof MultiPhysicalChannelElement) {
			mp = (MultiPhysicalChannelElement) target;
			ecu = (EcuInstanceElement) source;
		}
		String clusterName = ((CommunicationCluster) mp.getModel()).getShortName();
		List<PhysicalChannelElement> pcList = mp.getPhysicalChannelElements();
		int pcSize = pcList.size();
		int connSize = connectorElements.size();
		// For example, one grouped connector in a 3-channel cluster gives "Connected to 1
		// PhysicalChannel (in total of 3) in" followed by the cluster name.
		String text = "Connected to " + connSize + ((connSize > 1) ? " PhysicalChannels" : " PhysicalChannel");
		text += (" (in total of " + pcSize + ") in " + clusterName);
		String connectedText = "";
		List<PhysicalChannel> connectedList = new ArrayList<PhysicalChannel>();
		// The connected list is rebuilt from all of the ECU's connections, counting one whose
		// either end is one of the cluster's channel elements.
		for (ConnectorElement conn : ecu.getConnectionsElements()) {
			BoxElement connSource = conn.getSource();
			BoxElement connTarget = conn.getTarget();
			PhysicalChannel pc = null;
			if (pcList.contains(connSource))
				pc = (PhysicalChannel) ((PhysicalChannelElement) connSource).getModel();
			else if (pcList.contains(connTarget))
				pc = (PhysicalChannel) ((PhysicalChannelElement) connTarget).getModel();
			if (pc != null) {
				connectedList.add(pc);
				connectedText += ("\n\t" + pc.getShortName());
			}
		}
		text += "\n\nConnected: " + connectedList.size();
		text += connectedText;
		// With 3 channels and 2 connected, this shows "Unconnected: 1" followed by the missing
		// channel's name.
		int unConnectedSize = pcSize - connectedList.size();
		text += "\nUnconnected: " + unConnectedSize;
		if (unConnectedSize > 0) {
			for (PhysicalChannelElement pce : pcList) {
				if (!connectedList.contains(pce.getModel()))
					text += "\n\t" + ((PhysicalChannel) pce.getModel()).getShortName();
			}
		}
		context.showBalloon(text);
		return true;
	}
	@Override
	protected boolean isFullConnection() {
		// Starts from the channel count and subtracts one for each ECU connection that touches a
		// cluster channel, counting each connection once because of the continue. The connection
		// is full only at zero; for example, 3 channels with 2 connections leave 1, so it is drawn
		// dashed. It returns true when neither end is a cluster box.
		MultiPhysicalChannelElement mp = null;
		EcuInstanceElement ecu = null;
		if (source instanceof MultiPhysicalChannelElement) {
			mp = (MultiPhysicalChannelElement) source;
			ecu = (EcuInstanceElement) target;
		} else if (target instanceof MultiPhysicalChannelElement) {
			mp = (MultiPhysicalChannelElement) target;
			ecu = (EcuInstanceElement) source;
		}
		if (mp != null) {
			List<PhysicalChannelElement> pcList = mp.getPhysicalChannelElements();
			int phyNum = pcList.size();
			for (ConnectorElement conn : ecu.getConnectionsElements()) {
				BoxElement connSource = conn.getSource();
				BoxElement connTarget = conn.getTarget();
				if (pcList.contains(connSource)) {
					phyNum--;
					continue;
				}
				if (pcList.contains(connTarget)) {
					phyNum--;
				}
			}
			if (phyNum == 0)
				return true;
			else
				return false;
		}
		return true;
	}

	@Override
	public List<String> getModelDescription() {
		return Arrays.asList(AutosarURIFactory.getAbsoluteQualifiedName(model), AutosarURIFactory.getAbsoluteQualifiedName(model2));
	}
	@Override
	public void delete(ABDiagram diagram) {
		// Each row is labelled by whichever end of the connector is the PhysicalChannelElement,
		// and all rows start checked.
		ListField<ConnectorElement> deletionListField = new ListField<ConnectorElement>( "Connections" ) {
			@Override
			public String getText(ConnectorElement element) {
				BoxElement pce = (element.getSource() instanceof PhysicalChannelElement) ? element.getSource() : element.getTarget();
				String text = "Connection to " + ((PhysicalChannel) pce.getModel()).getShortName();
				return text;
			}
		};
		deletionListField.setValue(connectorElements);
		deletionListField.setCheckable(true);
		deletionListField.setCheckedElements(connectorElements);
		deletionListField.addAction(new Action.Stub("Select All") {
			public void run() {
				deletionListField.setCheckedElements(connectorElements);
			}
		});
		deletionListField.addAction(new Action.Stub("Deselect All") {
			public void run() {
				deletionListField.setCheckedElements(new ArrayList<ConnectorElement>());
			}
		});
		CustomDialog confirmDlg = new CustomDialog(null, "AutosarBuilder", "Group connections deletion", "Please select the connection(s) to delete!",
				new IField[] { deletionListField });

		// A result of 0 deletes each checked connector through ConnectorElement.delete; any other
		// result throws OperationCanceledException to tell the caller the deletion was cancelled.
		int i = confirmDlg.open();
		if ( i == 0 ) {
			for (ConnectorElement element : deletionListField.getCheckedElements()) {
				element.delete(diagram);
			}
		} else
			throw new OperationCanceledException();
	}

}
