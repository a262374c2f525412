/*
 * Shows the group of links between one ECU instance and a communication cluster box as a single
 * connector, holding the individual ConnectorElements in a list. Deleting it opens a dialog with a
 * check list of those connectors, deletes each checked one, and throws OperationCanceledException
 * on cancel. The tooltip and isFullConnection both compare the ECU's connectors with the cluster's
 * physical channel elements. A partial group is drawn dashed by the inherited display.
 */
package com.calveria.autosar.diagram.topology30.element;

import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;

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
import org.eclipse.jface.dialogs.Dialog;

public class MultiConnectorElement
	extends ConnectorElement {

	/**
	 * Separate from the inherited model field; getModel returns this cluster.
	 */
	private CommunicationCluster model;

	private EcuInstance ecuInstance;

	/**
	 * Uses the inherited no-argument constructor and sets the protected source and target
	 * directly.
	 */
	public MultiConnectorElement(final CommunicationCluster model, final EcuInstance ecuInstance, final BoxElement source, final BoxElement target) {
		this.model = model;
		this.ecuInstance = ecuInstance;
		this.source = source;
		this.target = target;
	}

	@Override
	public void delete(final ABDiagram diagram) {
		final ListField<ConnectorElement> deletionListField = new ListField<ConnectorElement>("Connections") {
			@Override
			public String getText(final ConnectorElement element) {
				// Labels each entry by whichever end is the physical channel.
				final BoxElement pce = element.getSource() instanceof PhysicalChannelElement ? element.getSource() : element.getTarget();
				final String text = "Connection to " + ((PhysicalChannel) pce.getModel()).getShortName();
				return text;
			}
		};
		deletionListField.setValue(connectorElements);
		deletionListField.setCheckable(true);
		// Every connector starts checked, so confirming right away deletes the whole group.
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

		final CustomDialog confirmDlg = new CustomDialog(null, "AutosarBuilder",
			"Group connections deletion", "Please select the connection(s) to delete!",
			new IField[] { deletionListField });
		final int openResult = confirmDlg.open();
		if (openResult == Dialog.OK) {
			// Only the checked member connectors are deleted, each through its own delete.
			for (final ConnectorElement element : deletionListField.getCheckedElements()) {
				element.delete(diagram);
			}
		} else {
			// Cancel is signalled to the caller as an exception, not a return value.
			throw new OperationCanceledException();
		}

	}

	private List<ConnectorElement> connectorElements = new ArrayList<ConnectorElement>();

	public List<ConnectorElement> getConnectorElements() {
		return connectorElements;
	}

	public void setConnectorElements(final List<ConnectorElement> connectorElements) {
		this.connectorElements = connectorElements;
	}

	@Override
	public Object getModel() {
		return model;
	}

	public Object getModel2() {
		return ecuInstance;
	}

	@Override
	public boolean toolTipRequest(final float[] point, final EditingContext context) {
		MultiPhysicalChannelElement mp = null;
		EcuInstanceElement ecu = null;
		if (source instanceof MultiPhysicalChannelElement) {
			mp = (MultiPhysicalChannelElement) source;
			ecu = (EcuInstanceElement) target;
		} else if (target instanceof MultiPhysicalChannelElement) {
			mp = (MultiPhysicalChannelElement) target;
			ecu = (EcuInstanceElement) source;
		}
		// Expects one end to be a MultiPhysicalChannelElement and the other an EcuInstanceElement.
		final String clusterName = ((CommunicationCluster) mp.getModel()).getShortName();
		final List<PhysicalChannelElement> pcList = mp.getPhysicalChannelElements();
		final int pcSize = pcList.size();
		final int connSize = connectorElements.size();
		String text = "Connected to " + connSize + (connSize > 1 ? " PhysicalChannels" : " PhysicalChannel") + " (in total of " + pcSize + ") in " + clusterName;

		// get the list of physical channel connectors
		// and descibe the unconnected
		String connectedText = "";
		final List<PhysicalChannel> connectedList = new ArrayList<PhysicalChannel>();
		// A channel counts as connected when any of the ECU's connectors ends at one of the
		// cluster's channel elements. Example: a cluster with 3 channels and ECU connectors to 2
		// of them gives "Connected: 2" and "Unconnected: 1", and names the third channel.
		for (final ConnectorElement conn : ecu.getConnectionsElements()) {
			final BoxElement connSource = conn.getSource();
			final BoxElement connTarget = conn.getTarget();
			PhysicalChannel pc = null;
			if (pcList.contains(connSource)) {
				pc = (PhysicalChannel) ((PhysicalChannelElement) connSource).getModel();
			} else if (pcList.contains(connTarget)) {
				pc = (PhysicalChannel) ((PhysicalChannelElement) connTarget).getModel();
			}
			if (pc != null) {

				connectedList.add(pc);
				connectedText += "\n\t" + pc.getShortName();
			}
		}
		text += "\n\nConnected: " + connectedList.size();
		text += connectedText;

		final int unConnectedSize = pcSize - connectedList.size();
		text += "\nUnconnected: " + unConnectedSize;
		if (unConnectedSize > 0) {
			for (final PhysicalChannelElement pce : pcList) {
				if (!connectedList.contains(pce.getModel())) {
					text += "\n\t" + ((PhysicalChannel) pce.getModel()).getShortName();
				}
			}
		}
		// Displaying the new message
		context.showBalloon(text);
		return true;
	}

	@Override
	protected boolean isFullConnection() {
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
			final List<PhysicalChannelElement> pcList = mp.getPhysicalChannelElements();
			// Counts down once per ECU connector ending at one of the cluster's channels. The
			// result is true only when the count reaches exactly zero. With 3 channels and 2 such
			// connectors it stays at 1, so the group is drawn dashed.
			int phyNum = pcList.size();
			for (final ConnectorElement conn : ecu.getConnectionsElements()) {
				final BoxElement connSource = conn.getSource();
				final BoxElement connTarget = conn.getTarget();
				if (pcList.contains(connSource)) {
					phyNum--;
				} else if (pcList.contains(connTarget)) {
					phyNum--;
				}
			}
			if (phyNum == 0)
				return true;
			else
				return false;
		}

		// With no multi-channel end, the connection counts as full.
		return true;
	}

	@Override
	public List<String> getModelDescription() {
		// Describes both linked models, cluster first and ECU instance second.
		return Arrays.asList(AutosarURIFactory.getAbsoluteQualifiedName(model),
			AutosarURIFactory.getAbsoluteQualifiedName(ecuInstance));
	}
}
