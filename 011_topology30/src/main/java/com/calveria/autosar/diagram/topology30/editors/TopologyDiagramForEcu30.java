/*
 * Builds a topology diagram for one AUTOSAR System. It gathers the physical channels of every
 * communication cluster and the ECU instances attached to those channels through connectors. Only
 * the ECU instances referenced by a software-component-to-ECU mapping are kept. build lays these
 * out, adds related components and notes, and schedules for removal the SElements not used in this
 * pass. removeAllAdapters repeats the same collection to detach listeners from those objects.
 * getActions adds system-level or ECU-level context menu entries depending on the selection.
 */
package com.calveria.autosar.diagram.topology30.editors;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.system.fibex.fibexcore.FibexElement;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationConnector;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;
import autosar3x.system.swmapping.SwcToEcuMapping;

import com.geensoft.ab.system.ecumappingedit.EcuInstancesConnectorsControllersMappingEdit;
import com.calveria.ab.aat30.project.ui.mainBrowser.system.SystemItem;
import com.calveria.ab.common30.ui.extendedapi.system.PhysicalChannel_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.SwcToEcuMapping_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.System_ExtendedApi;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.topology30.element.EcuInstanceElement;
import com.calveria.autosar.diagram.topology30.utils.DiagramAdapterForMiniDiagram;
import com.calveria.ecl.pluglet.scripting.context.ScriptContext;
import com.calveria.ecl.pluglet.scripting.script.IScriptManager;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptManager;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.EditingContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;

public class TopologyDiagramForEcu30 extends TopologyDiagram30{

	private autosar3x.system.System model=null;
	
	public TopologyDiagramForEcu30(autosar3x.system.System model){
		this.model=model;
		// The project is taken from the workspace file that holds the model's resource.
		project=WorkspaceSynchronizer.getFile(model.eResource()).getProject();
	}
	
	@Override
	public void build() {
		// A fresh set for this pass; the removal step at the end compares against it.
		usedSElements=new HashSet<SElement>();
		clearElements();
		if (model != null){
			addAdapters(model);			
			ARPackage pkg=model.getARPackage();
			// Climbs the package chain through getARPackage until it returns null, adding the
			// diagram adapter to each package.
			while (pkg!=null){
				addAdapters(pkg);
				pkg=pkg.getARPackage();
			}
		}
		
		List<PhysicalChannel> channelList=new ArrayList<PhysicalChannel>();
		for (FibexElement fibex:model.getFibexElements()){
			if (fibex instanceof  CommunicationCluster){
				channelList.addAll(((CommunicationCluster)fibex).getPhysicalChannels());
			}
		}
		// Incremented once per displayed ECU and passed as its placement index.
		int ecuInstanceIndex = 0;
		List<EcuInstance> ecuInsts = new ArrayList<EcuInstance>();
		for (FibexElement elt : model.getFibexElements()) {
			if (elt instanceof CommunicationCluster) {
				List<CommunicationConnector> connectors = new ArrayList<CommunicationConnector>();
				for (PhysicalChannel phyc : ((CommunicationCluster) elt)
						.getPhysicalChannels()){
					connectors.addAll(PhysicalChannel_ExtendedApi.getConnectorsOn(phyc));
				}
				for (CommunicationConnector conn : connectors) {
					// The list check keeps each ECU once in first-seen order, even when it is
					// connected to several channels.
					if (!ecuInsts.contains(conn.getEcuInstance()))
						ecuInsts.add(conn.getEcuInstance());
				}
			}
		}
		
		// ECUs without any SwcToEcuMapping are not shown, and none are shown when the system has
		// no mapping. Because this is a HashSet, placement indices follow hash order. The set size
		// fixes lineQuantityOfEcu by ceiling division: 7 ECUs give 1+1=2 lines, 12 give 2, and
		// none give 0.
		Set<EcuInstance> ecuInstsForDisplay = new HashSet<EcuInstance>();
		if(model.getMapping()!=null){
			for(SwcToEcuMapping stem : model.getMapping().getSwMappings()){
				for(EcuInstance ecuinst: ecuInsts){
					if(stem.getEcuInstance()==ecuinst){
						ecuInstsForDisplay.add(ecuinst);
						break;
						
					}
				}
			}
		}
		// six ECU instances per line
		lineQuantityOfEcu=ecuInstsForDisplay.size()/6+(ecuInstsForDisplay.size()%6>=1?1:0);
		// Channels and ECUs are added and then repositioned together; components for each ECU are
		// added only after that layout step.
		addPhysicalChannelToDiagram(channelList);
		for (EcuInstance ecuins : ecuInstsForDisplay) {
			addEcuinstanceToDiagram(ecuins, ecuInstanceIndex++);
		}
		repositeNewElements(newelements);
		for(EcuInstance ecuinst:ecuInstsForDisplay){
			addComponentsRelatedToEcuinstance(ecuinst);
		}
		addAllNoteToDiagram();
		// Every SElement not recorded in usedSElements during this build is scheduled for removal.
		List<SElement> unsusedObject = getAllSElements(SElement.class);
		unsusedObject.removeAll(usedSElements);
		addSElementsToRemove(unsusedObject);
		// Bounds are invalidated last, after every add and removal.
		invalidateBounds();
	}


	@Override
	public void removeAllAdapters() {
		if (model != null){
			removeAdapter(model);
			ARPackage pkg=model.getARPackage();
			while (pkg!=null){
				removeAdapter(pkg);
				pkg=pkg.getARPackage();
			}
		}

		List<PhysicalChannel> channelList=new ArrayList<PhysicalChannel>();
		for (FibexElement fibex:model.getFibexElements()){
			if (fibex instanceof  CommunicationCluster){
				channelList.addAll(((CommunicationCluster)fibex).getPhysicalChannels());
			}
		}
		List<EcuInstance> ecuInsts = new ArrayList<EcuInstance>();
		for (FibexElement elt : model.getFibexElements()) {
			if (elt instanceof CommunicationCluster) {
				List<CommunicationConnector> connectors = new ArrayList<CommunicationConnector>();
				for (PhysicalChannel phyc : ((CommunicationCluster) elt)
						.getPhysicalChannels()){
					connectors.addAll(PhysicalChannel_ExtendedApi.getConnectorsOn(phyc));
				}
				for (CommunicationConnector conn : connectors) {
					if (!ecuInsts.contains(conn.getEcuInstance()))
						ecuInsts.add(conn.getEcuInstance());
				}
			}
		}
		
		// Built as a List here rather than a Set, but with the same membership rule as in build.
		List<EcuInstance> ecuInstsForDisplay = new ArrayList<EcuInstance>();
		if(model.getMapping()!=null){
			for(SwcToEcuMapping stem : model.getMapping().getSwMappings()){
				for(EcuInstance ecuinst: ecuInsts){
					if(stem.getEcuInstance()==ecuinst){
						ecuInstsForDisplay.add(ecuinst);
						break;
					}
				}
			}
		}
		
		// Adapters are removed from each channel and its cluster, so a cluster with several
		// channels has removeAdapter called once per channel.
		for (PhysicalChannel physical : channelList) {
			removeAdapter(physical);
			CommunicationCluster cluster = physical.getCommunicationCluster();
			removeAdapter(cluster);
		}
		for (EcuInstance ecu : ecuInstsForDisplay)
			removeAdapter(ecu);

	}
	
	@Override
	public List<Action> getActions(final EditingContext context) {
		List<Action> actions = super.getActions(context);
		// With nothing selected, three system actions and a separator are inserted at the front of
		// the inherited list, ahead of its entries.
		if (context.getSelectedElements().isEmpty()) {
			actions.add(0, new Action.Stub("Add/Remove Communication Clusters",null, 3) {
				@Override
				public void run() {
					System_ExtendedApi.modifyCommunicationClusters(
						(autosar3x.system.System)getModel());
				}
			});
			actions.add(1, new Action.Stub("Update System Mapping Environment",null, 3) {
				@Override
				public void run() {
					new SystemItem().updateSystemMapping((autosar3x.system.System)getModel());
				}
			});
			actions.add(2, new Action.Stub("Remove unused Implementation Mappings",null, 3) {
				@Override
				public void run() {
					System_ExtendedApi.updateImplementations(
						(autosar3x.system.System)getModel());
				}
			});
			actions.add(3, new Action.Stub("Sep",null, 131));
			
			// The mapping entry is offered only when some registered script context's project
			// string contains that name.
			boolean existedMappingPluglet=false;
				IScriptManager scmanager = ScriptManager.getInstance();
			for(ScriptContext<?> sc: scmanager.getScriptContexts()){
				if(sc.getScriptProject().toString().indexOf("EcuInstancesConnectorsControllersMappingEdit")!=-1){
					existedMappingPluglet=true;
					break;
				}
			}
			
			
			if(existedMappingPluglet){
				// Takes positions 4 and 5, right after the first separator.
				actions.add(4, new Action.Stub("Map Ecu Instances, Connectors and Controllers",null, 3) {
					@Override
					public void run() {
						new EcuInstancesConnectorsControllersMappingEdit().editMapping(model);
						
					}
				});
				actions.add(5, new Action.Stub("Sep",null, 131 ));
			}
		} else if (context.getSelectedElements().size() == 1&& context.getSelectedElements().get(0) instanceof EcuInstanceElement) {
			actions.add(0, new Action.Stub("Insert - Edit Component Prototypes",null, 3) {
				@Override
				public void run() {
					// The selection is read from context when the action runs, not when the menu
					// is built.
					EcuInstanceElement ecuInstanceElement=(EcuInstanceElement) context.getSelectedElements().get(0);
					EcuInstance ecuInst=(EcuInstance) ecuInstanceElement.getModel();
					// editSwCompToEcuMapping is called once for each mapping that targets this
					// ECU, so two such mappings mean two calls.
					for(SwcToEcuMapping mapping:model.getMapping().getSwMappings()){
						if(mapping.getEcuInstance()==ecuInst)
							SwcToEcuMapping_ExtendedApi.editSwCompToEcuMapping(mapping);
					}
				}
			});
			actions.add(1, new Action.Stub("Sep",null, 131 ));
		}
		return actions;
	}
	
	@Override
	public Identifiable getModel() {
		return model;
	}
	
	@Override
	protected Adapter getAdapter() {
		// Created on first call and cached in the adapter field, so later calls return the same
		// instance.
		if (adapter==null)
			adapter=new DiagramAdapterForMiniDiagram(this);
		return adapter;
	}
}
