/*
 * Builds a diagram of one AUTOSAR system's topology, limited to the ECUs its software-component
 * mappings point to. build attaches adapters to the system and its enclosing packages. It then
 * collects the physical channels that reach at least one mapped ECU, lays out those channels and
 * the distinct mapped ECUs, and adds each ECU's components and the notes. Any SElement that this
 * pass did not mark as used is then scheduled for removal. removeAllAdapters rebuilds the same
 * channel and ECU lists so it can detach adapters from the same objects.
 */
package com.calveria.autosar.diagram.topology21.editors;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.system.swmapping.SwCompToEcuMapping;
import autosar21.system.topology.CommunicationCluster;
import autosar21.system.topology.Connector;
import autosar21.system.topology.ECUInstance;
import autosar21.system.topology.PhysicalChannel;
import autosar21.system.topology.PhysicalMediumSegment;
import autosar21.system.topology.SystemTopologyType;

import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.topology21.utils.DiagramAdapterForMiniDiagram;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.emf.common.notify.Adapter;

public class TopologyDiagramForEcu21 extends TopologyDiagram21 {

	/**
	 * Returned by getModel, so the cast in build and removeAllAdapters gets this same system back.
	 */
	private autosar21.system.System model = null;

	public TopologyDiagramForEcu21(autosar21.system.System model) {
		this.model = model;
	}

	public void build() {
		// The set is made fresh before anything is added, so only elements marked during this pass
		// count as used when the unused ones are removed at the end.
		usedSElements = new HashSet<SElement>();
		clearElements();
		if (model != null) {
			addAdapters(model);
			ARPackage arPackage = model.getARPackage();
			// Walks up through the enclosing packages until one has no parent package.
			while (arPackage != null) {
				addAdapters(arPackage);
				arPackage = arPackage.getARPackage();
			}
		}
		autosar21.system.System sys = (autosar21.system.System) getModel();
		// Without a topology, layout is skipped, but notes are still added and every element left
		// unmarked is removed.
		if (sys != null && sys.getTopology() != null) {
			SystemTopologyType topology = sys.getTopology().getTopology();

			// channels with at least one connected ECU that is mapped in the system
			List<PhysicalChannel> channelList = new ArrayList<PhysicalChannel>();
			for (CommunicationCluster cluster : topology
					.getCommunicationClusters()) {
				for (PhysicalChannel channel : cluster.getPhysicalChannels()) {
					for (PhysicalMediumSegment seg : channel
							.getPhysicalSegments()) {
						// Scanning this segment's connectors stops at the first match, and the
						// contains check keeps a channel from being added twice when several of
						// its segments match.
						boolean isBreak = false;
						for (Connector connector : seg.getConnectedEcus()) {
							for (SwCompToEcuMapping scem : sys.getMapping()
									.getSwMappings()) {
								// ECU instances are compared by identity, not by equality.
								if (connector.getECUInstance() == scem
										.getEcuInstance().getEcuInstance()) {
									if (!channelList.contains(channel)) {
										channelList.add(channel);
									}
									isBreak = true;
									break;
								}
							}
							if (isBreak) {
								break;
							}
						}
					}
				}
			}

			// Rows of ECUs are the mapping count divided by six, rounded up. For example, 13
			// mappings give 2 + 1 = 3 rows and 12 give 2. Duplicate ECUs across mappings are still
			// counted.
			lineQuantityOfEcu = sys.getMapping().getSwMappings().size()/6+ (sys.getMapping().getSwMappings().size() % 6 >= 1 ? 1
					: 0);

			addPhysicalChannelToDiagram(channelList);

			int ecuInstanceIndex = 0;
			// Distinct ECUs kept in first-mapping order, so each one's index passed below is
			// stable from build to build.
			List<ECUInstance> ecuinsList = new ArrayList<ECUInstance>();
			for (SwCompToEcuMapping scem : sys.getMapping().getSwMappings()) {
				if (!ecuinsList.contains(scem.getEcuInstance()
						.getEcuInstance())) {
					ecuinsList.add(scem.getEcuInstance().getEcuInstance());
				}
			}
			for (ECUInstance ecuins : ecuinsList) {
				addEcuinstanceToDiagram(ecuins, topology, ecuInstanceIndex++);
			}

			// Repositioning runs after channels and ECUs are placed and before components are
			// added around them.
			repositeNewElements(newelements);

			for (ECUInstance ecuins : ecuinsList) {
				addComponentsRelatedToEcuinstance(ecuins, topology);
			}
		}
		addAllNoteToDiagram();
		// What remains after removing the used set is every diagram element this pass did not
		// touch.
		List<SElement> unsusedObject = getAllSElements(SElement.class);

		unsusedObject.removeAll(usedSElements);
		addSElementsToRemove(unsusedObject);

		// force the diagram to recalculate the bounds
		invalidateBounds();
	}

	public void removeAllAdapters() {
		if (model != null) {
			removeAdapter(model);
			ARPackage arPackage = model.getARPackage();
			while (arPackage != null) {
				removeAdapter(arPackage);
				arPackage = arPackage.getARPackage();
			}
		}
		autosar21.system.System sys = (autosar21.system.System) getModel();
		if (sys != null && sys.getTopology() != null) {
			SystemTopologyType topology = sys.getTopology().getTopology();

			List<PhysicalChannel> channelList = new ArrayList<PhysicalChannel>();
			for (CommunicationCluster cluster : topology
					.getCommunicationClusters()) {
				for (PhysicalChannel channel : cluster.getPhysicalChannels()) {
					for (PhysicalMediumSegment seg : channel
							.getPhysicalSegments()) {
						boolean isBreak = false;
						for (Connector connector : seg.getConnectedEcus()) {
							for (SwCompToEcuMapping scem : sys.getMapping()
									.getSwMappings()) {
								if (connector.getECUInstance() == scem
										.getEcuInstance().getEcuInstance()) {
									if (!channelList.contains(channel)) {
										channelList.add(channel);
									}
									isBreak = true;
									break;
								}
							}
							if (isBreak) {
								break;
							}
						}
					}
				}
			}

			List<ECUInstance> ecuinsList = new ArrayList<ECUInstance>();
			for (SwCompToEcuMapping scem : sys.getMapping().getSwMappings()) {
				if (!ecuinsList.contains(scem.getEcuInstance()
						.getEcuInstance())) {
					ecuinsList.add(scem.getEcuInstance().getEcuInstance());
				}
			}

			// A cluster holding several listed channels gets removeAdapter called once per
			// channel.
			for (PhysicalChannel physical : channelList) {
				removeAdapter(physical);
				CommunicationCluster cluster = physical
						.getCommunicationCluster();
				removeAdapter(cluster);
			}
			for (ECUInstance ecu : ecuinsList) {
				removeAdapter(ecu);
			}
		}
	}

	public Identifiable getModel() {
		return this.model;
	}

	@Override
	protected Adapter getAdapter() {
		// Created once on first request and reused afterwards.
		if (adapter == null) {
			adapter = new DiagramAdapterForMiniDiagram(this);
		}
		return adapter;
	}
}
