/* Stand-in for the host product's (AUTOSAR Builder) system explorer: a physical channel item, connecting ECU instances. */
package com.calveria.ab.aat30.ui.mainBrowser.system;

import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;

import com.calveria.ab.common30.ui.extendedapi.system.CommunicationConnector_ExtendedApi;
import com.calveria.ab.host.ExplorerItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.viewers.LabelProvider;

public class PhysicalChannelItem extends ExplorerItem {
	/** Connects the ECU instances the user picks to the channel. */
	public void connectEcuInstance(PhysicalChannel channel) {
		for (Object ecu : pick(channel, EcuInstance.class, "Connect Ecu Instances to " + dialogUtil.print(channel))) {
			connect((EcuInstance) ecu, channel);
		}
	}

	/** Shows the channel's new content in the explorers. */
	public void refreshContainer(Object container) {
		showObjectsInView(List.of(container));
	}

	/** A communication connector of the ECU on the channel. */
	protected void connect(EcuInstance ecu, PhysicalChannel channel) {
		EObject connector = create(ecu, "CommunicationConnector", "cc_" + dialogUtil.print(channel));
		if (connector != null) {
			write(connector, "Connect", () -> {
				CommunicationConnector_ExtendedApi.commConnectorCreationActions(ecu, channel, connector, false);
			});
		}
	}

	/** The objects of the type in the model of the context the user picks. */
	protected List<Object> pick(EObject context, Class<?> type, String title) {
		List<Object> candidates = new ArrayList<>();
		EcoreUtil.getAllContents(context.eResource().getResourceSet(), true).forEachRemaining(o -> {
			if (type.isInstance(o)) {
				candidates.add(o);
			}
		});
		return dialogUtil.inputfrommlistp(candidates, title, new LabelProvider() {
			@Override
			public String getText(Object element) {
				return dialogUtil.print(element);
			}
		});
	}
}
