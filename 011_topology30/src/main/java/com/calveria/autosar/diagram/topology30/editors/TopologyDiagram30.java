/*
 * Builds and maintains an editable topology diagram for an AUTOSAR package, showing physical
 * channels, their communication clusters, ECU instances and the connectors between them. build
 * collects the project's channels and ECUs and pairs each diagram element with its saved SElement
 * layout record when one exists. Elements with no record are placed with the stacking helpers and
 * moved by repositeNewElements, and only then are connector elements created and routed, so
 * routing sees the final box positions. init loads or creates the SDiagram stored under the model
 * extension key topology.diagram, builds, and writes it back through synchroniseAdminData. Model
 * change adapters are attached during build and detached by removeAllAdapters, and getActions
 * assembles the context menu, including CanDB import and export when the matching script projects
 * exist.
 */
package com.calveria.autosar.diagram.topology30.editors;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.system.fibex.fibex4can.cantopology.CanCluster;
import autosar3x.system.fibex.fibex4lin.lintopology.LinCluster;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationConnector;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;

import canDB.ImportCANDBWizard;

import com.calveria.ab.aat30.ui.mainBrowser.system.ARPackageSystemTopologyCategory;
import com.calveria.ab.aat30.ui.mainBrowser.system.ARPackageTopologyEcuInstanceCategory;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.licensing.AutosarBuilderLicenseManagement;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.commons.Noteable;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SNote;
import com.calveria.autosar.diagram.emf.diagram.util.PropertiesDialog;
import com.calveria.autosar.diagram.topology30.element.ConnectorElement;
import com.calveria.autosar.diagram.topology30.element.EcuInstanceElement;
import com.calveria.autosar.diagram.topology30.element.MultiConnectorElement;
import com.calveria.autosar.diagram.topology30.element.MultiPhysicalChannelElement;
import com.calveria.autosar.diagram.topology30.element.PhysicalChannelElement;
import com.calveria.autosar.diagram.topology30.element.PortElement;
import com.calveria.autosar.diagram.topology30.simulation.ISimulationBridge;
import com.calveria.autosar.diagram.topology30.utils.ConfigSetting30;
import com.calveria.autosar.diagram.topology30.utils.DiagramAdapter;
import com.calveria.autosar.diagram.topology30.utils.DiagramAdapterForMiniDiagram;
import com.calveria.autosar.diagram.topology30.utils.MySwtResources;
import com.calveria.autosar.diagram.topology30.utils.PreferenceValueUtils;
import com.calveria.autosar.diagram.topology30.utils.TopologyUtils;
import com.calveria.ecl.pluglet.scripting.context.ScriptContext;
import com.calveria.ecl.pluglet.scripting.script.IScriptManager;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptManager;
import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

import export.ExportCANDB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.artop.ecl.emf.util.CodeBlock;
import org.artop.ecl.platform.ui.util.ExtendedPlatformUI;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Per-build state lives in newelements and usedSElements, which build resets on every call, while
 * clustertypes, the adapter and the Select All action persist for the diagram's lifetime.
 */
public class TopologyDiagram30 extends ABDiagram {

	/**
	 * The package the diagram is built for; it stays null with the no-argument constructor, and
	 * build then attaches no package adapters.
	 */
	private ARPackage model = null;

	/**
	 * Created lazily by getSelectAllAction and then reused.
	 */
	private Action selectAllAction = null;

	/* the project containing the model */
	protected IProject project;

	/* Change adapter */
	protected Adapter adapter = null;

	/* keep admin objects to remove */
	protected List<Element> newelements = new ArrayList<Element>();

	/**
	 * Clusters in first-seen order; a cluster's position picks its colour index, and since build
	 * never clears this list, a cluster keeps its colour across rebuilds of this diagram.
	 */
	private ArrayList<CommunicationCluster> clustertypes = new ArrayList<CommunicationCluster>();

	/* defines the impacted rectangle during reconnection */
	private static final float[] impactedRect = new float[4];

	// record of SElements using
	protected HashSet<SElement> usedSElements = null;

	// the number of rows of ECU instances
	protected int lineQuantityOfEcu = 0;

	/**
	 * Create a new topology component model diagram for a given package.
	 * 
	 */
	public TopologyDiagram30(ARPackage model) {
		super();
		this.model = model;
		// The project is taken from the workspace file of the model's resource; it is the scope in
		// which build and removeAllAdapters look up channels and ECU instances.
		this.project = WorkspaceSynchronizer.getFile(model.eResource()).getProject();
	}

	public TopologyDiagram30() {
		// Leaves model and project null, so only the list-based build with explicit lists has
		// anything to work from.
		super();
	}

	/*-------------------------------
	 * Resources
	 -------------------------------*/

	public Class<? extends SwtResources> getSwtResourcesClass() {

		// The cast through the raw Class type is what makes the compiler accept
		// MySwtResources.class as the declared return type.
		return (Class<? extends SwtResources>) (Class) MySwtResources.class;
	}

	@Override
	protected List<Element> getSameTypeElements(Element element) {
		// multiphysicalchannelelement of different type can share same room.
		if (element instanceof MultiPhysicalChannelElement) {
			List<Element> result = new ArrayList<Element>();
			for (Element ele : getElements()) {
				// Only elements of exactly the same runtime class count as the same type, and the
				// element itself is excluded; all other element kinds use the inherited lookup.
				if (ele.getClass().equals(element.getClass()) && !ele.equals(element)) {
					result.add(ele);
				}
			}
			return result;
		} else {
			return super.getSameTypeElements(element);
		}
	}

	/*-------------------------------
	 * Diagram Management
	 -------------------------------*/

	/**
	 * Return whether the linked note is enabled
	 */
	protected boolean isEnableLinkedNote() {
		// Linked notes are enabled unconditionally for this diagram type.
		return true;
	}

	public String getHeaderText() {
		// The header text is always empty for this diagram.
		String result = "";

		return result;
	}

	/**
	 * Build component diagram
	 * <p>
	 * Outline of the algorithm:
	 * <ol>
	 * <li>add an adapter to model</li>
	 * <li>create channel, ecuinstance element if there is no one in diagram,
	 * modif if there isn't</li>
	 * <li>associate channels, ecuinstance and connectors in diagram</li>
	 * <li>function autolayout - repositing channel, ecuinstance</li>
	 * <li>create element for connector if there is no one in diagram</li>
	 * <li>adjust endPoint, polyline according to channel and ecuinstance</li>
	 * </ol>
	 * </p>
	 * 
	 */
	@Override
	public void build() {
		// find channels related to model
		List<PhysicalChannel> channelList = new TopologyUtils().findPhysicalChannel(project);

		// find ecuinstances related to model
		List<EcuInstance> ecuList = new TopologyUtils().findEcuInstance(project);

		// Delegates to the list-based overload, which does the actual work; callers holding their
		// own channel and ECU lists can call that overload directly.
		build(channelList, ecuList);
	}

	/**
	 * Build component diagram
	 * <p>
	 * Outline of the algorithm:
	 * <ol>
	 * <li>add an adapter to model</li>
	 * <li>create channel, ecuinstance element if there is no one in diagram,
	 * modif if there isn't</li>
	 * <li>associate channels, ecuinstance and connectors in diagram</li>
	 * <li>function autolayout - repositing channel, ecuinstance</li>
	 * <li>create element for connector if there is no one in diagram</li>
	 * <li>adjust endPoint, polyline according to channel and ecuinstance</li>
	 * </ol>
	 * </p>
	 * 
	 */
	public void build(List<PhysicalChannel> channelList, List<EcuInstance> ecuList) {

		// Both per-build collections start empty: newelements gathers elements that had no saved
		// layout and need placing, and usedSElements gathers the saved layout records matched
		// during this pass.
		newelements.clear();
		usedSElements = new HashSet<SElement>();

		// remove all elements and links
		clearElements();

		// Listeners All elements
		if (model != null) {
			// Adapters go on the package and on every enclosing package up to the root, so changes
			// anywhere in that chain reach the diagram.
			addAdapters(model);
			ARPackage arPackage = model.getARPackage();
			while (arPackage != null) {
				addAdapters(arPackage);
				arPackage = arPackage.getARPackage();
			}
		}

		int ecuInstanceIndex = 0;
		// Rounds up to whole rows of six ECU instances. For example, 13 ECUs give 13 / 6 = 2 plus
		// 1 for the remainder, so 3 rows. algorithmVerticalStackingForPC uses this value to push
		// channels beyond the fifth below the ECU rows, so it must be set before channels are
		// added.
		lineQuantityOfEcu = (ecuList.size()) / 6 + (ecuList.size() % 6 >= 1 ? 1 : 0);

		// Canals
		addPhysicalChannelToDiagram(channelList);

		// Ecuinstances
		for (EcuInstance ecuins : ecuList) {
			// The index is consumed even for ECUs that addEcuinstanceToDiagram skips, so a skipped
			// ECU leaves its grid slot empty.
			addEcuinstanceToDiagram(ecuins, ecuInstanceIndex++);
		}

		// → then perform re-position elements immediately after build diagram 
		// auto-layout in the diagram
		repositeNewElements(newelements);

		// Connectors
		for (EcuInstance ecuins : ecuList) {
			// Connectors are added only after repositioning, because buildPolyline reads the final
			// channel and ECU rectangles.
			addComponentsRelatedToEcuinstance(ecuins);
		}

		// association entre la note et les autres eléments graphique
		addAllNoteToDiagram();

		// Saved layout records that no element claimed in this build are queued for removal, so
		// records with no current diagram element drop out of the saved diagram.
		List<SElement> unsusedObject = getAllSElements(SElement.class);
		unsusedObject.removeAll(usedSElements);
		addSElementsToRemove(unsusedObject);

		invalidateBounds();
	}

	@Override
	public void resetGc(GC gc, DisplayingContext context) {
		super.resetGc(gc, context);
		// In simulation mode, signalled by an ISimulationBridge in the displaying context, the
		// background colour is set to grey (223, 223, 223).
		if (context.getData(ISimulationBridge.class) != null) {
			gc.setBackground(context.getResources().getColor(new RGB(223, 223, 223)));
		}
	}

	@Override
	public void displayBackground(GC gc, DisplayingContext context) {
		// The watermark image is set only when simulation mode is active and no background image
		// exists yet; once set, it stays.
		if (((ISimulationBridge) context.getData(ISimulationBridge.class)) != null && getBackGroundImage() == null) {
			setBackGroundImage(context.getResources().getImage("icons/watermark_simulation.jpg"));
		}
		super.displayBackground(gc, context);

	}

	/**
	 * Recreates a NoteElement for every saved note record and links it to the first Noteable
	 * ABElement whose model description equals the note's owner model. Notes without an owner are
	 * still shown but stay unlinked. This must run after channels, ECUs and connectors are added,
	 * since it searches getElements for the owners.
	 */
	protected void addAllNoteToDiagram() {
		List<SNote> noteAdmins = getAllSElements(SNote.class);

		note : for(SNote noteAdmin : noteAdmins){
			NoteElement noteDisplay = new NoteElement();
			// Every note record is marked used, so no note is removed at the end of build.
			usedSElements.add(noteAdmin);
			//refresh the note display: text, bkcolor, size
			noteDisplay.refreshDisplay(noteAdmin);
			addElement(noteDisplay);
			
			if(noteDisplay.getOwnerModel() == null){
				continue note;
			}
			
			ABElement<?> dest =  null;
			for(Element el : getElements()){
				if(el instanceof ABElement && el instanceof Noteable){
					if(((ABElement) el).getModelDescription().equals(noteDisplay.getOwnerModel())){
						dest = ((ABElement)el);
						// The contains check keeps a note from being listed twice on the same
						// owner.
						if(!dest.getNoteElements().contains(noteDisplay)){
							dest.getNoteElements().add(noteDisplay);
							noteDisplay.setConnectedElement((Noteable)dest);
						}
						// Once an owner matches, the search stops and moves on to the next note.
						continue note;
					}
				}
			}
		}
	}

	/**
	 * Add channels to the diagram.
	 * 
	 * @param channelList
	 */
	public void addPhysicalChannelToDiagram(List<PhysicalChannel> channelList) {
		// handling PhysicalChannel
		PhysicalChannelElement physicalChannelDisplay;
		MultiPhysicalChannelElement groupChannelDisplay;
		boolean isNewChannel = false;

		int channelIndex = 0;

		// When the diagram already has saved records, new channels start at slot
		// channelList.size() - 1 instead of 0; with 4 channels, for example, the first new one
		// goes to slot 3. repositeNewElements later moves any new channel whose centre lands on a
		// visible channel.
		if (getAllSElements(SElement.class).size() > 0) {
			channelIndex = channelList.size() - 1;
		}

		for (PhysicalChannel physicalChannel : channelList) {
			addAdapters(physicalChannel);
			// Reset for each channel; only a channel without a saved record counts as new.
			isNewChannel = false;

			physicalChannelDisplay = new PhysicalChannelElement(physicalChannel);

			// Pairs the fresh element with its saved record, if any; refreshDisplay then updates
			// the element from that record, and the record is kept from removal.
			SElement physicalChannelAdmin = getSElement(SElement.class, physicalChannelDisplay);
			if (physicalChannelAdmin != null) {
				physicalChannelDisplay.refreshDisplay(physicalChannelAdmin);
				usedSElements.add(physicalChannelAdmin);
			} else {
				// new PhysicalChannel: place it with the default layout
				addElementToAdd(physicalChannelDisplay);
				physicalChannelDisplay.setRectangle(algorithmVerticalStackingForPC(channelIndex++));

				isNewChannel = true;
				newelements.add(physicalChannelDisplay);
			}

			// handling CommunicationCluster
			CommunicationCluster cluster = physicalChannel.getCommunicationCluster();
			addAdapters(cluster);

			if (!clustertypes.contains(cluster)) {
				clustertypes.add(cluster);
			}
			int index = clustertypes.indexOf(cluster);
			// Wraps the colour index around the preference colour list. For example, with 8
			// colours a cluster at position 10 in clustertypes gets 10 % 8 = 2.
			if (index > ConfigSetting30.PHC_COLOR_LIST.length - 1) {
				index %= ConfigSetting30.PHC_COLOR_LIST.length;
			}

			// One group element per cluster is shared by all of that cluster's channels; it is
			// looked up first so that later channels of the same cluster reuse it.
			groupChannelDisplay = (MultiPhysicalChannelElement) findElement(MultiPhysicalChannelElement.class, cluster);
			if (groupChannelDisplay == null) {
				groupChannelDisplay = new MultiPhysicalChannelElement(cluster);
				SElement GroupChannelDisplayAdmin = getSElement(SElement.class, groupChannelDisplay);
				if (GroupChannelDisplayAdmin != null) {
					groupChannelDisplay.refreshDisplay(GroupChannelDisplayAdmin);
					usedSElements.add(GroupChannelDisplayAdmin);
				} else {
					addElementToAdd(groupChannelDisplay);

					// A new group element starts on the rectangle of the channel that created it
					// and is hidden, so that channel itself stays visible.
					float[] multiPos = new float[] { physicalChannelDisplay.getRectangle()[0],
							physicalChannelDisplay.getRectangle()[1], physicalChannelDisplay.getRectangle()[2],
							physicalChannelDisplay.getRectangle()[3] };

					groupChannelDisplay.setRectangle(multiPos);
					groupChannelDisplay.setVisible(false);

					groupChannelDisplay.setBgcolor(
							PreferenceValueUtils.eINSTANCE.getBkColor(PhysicalChannel.class, index));
				}
				addElement(groupChannelDisplay);
			}

			// A new channel is hidden when its cluster's group element is visible, which can only
			// be the case when the group came from a saved record.
			if (isNewChannel) {
				if (groupChannelDisplay.isVisible()) {
					physicalChannelDisplay.setVisible(false);
				}
			}
			// Only channels without a saved record get the cluster colour; saved ones keep what
			// refreshDisplay set.
			if (physicalChannelAdmin == null) {
				physicalChannelDisplay
						.setBgcolor(PreferenceValueUtils.eINSTANCE.getBkColor(PhysicalChannel.class, index));
			}
			// The channel and its group are linked both ways; showAll and formatProperties
			// navigate these links.
			physicalChannelDisplay.setMultiPhysicalChannelElement(groupChannelDisplay);
			groupChannelDisplay.getPhysicalChannelElements().add(physicalChannelDisplay);
			addElement(physicalChannelDisplay);
		}
	}

	/*-------------------------------
	 * Presentation
	 -------------------------------*/

	/**
	 * Adjust one connection end.
	 * 
	 * @param polyline
	 * @param point
	 * @param element
	 * @param context
	 *            the editing context
	 */
	public void adjustEndOfConnection(float[] polyline, float[] point, BoxElement element, EditingContext context) {
		// impactedRect is a single static array shared by all diagrams, so it is reset before each
		// use.
		Geometry.setNullRectangle(impactedRect);

		// Adjusts the polyline's end (start flag false) to the element's rectangle with 20 as the
		// offset and collects the touched area in impactedRect, which is grown by 10 on each side
		// before being invalidated.
		Manhattan.adjustOneEnd(polyline, point, element.getRectangle(), 20f, false, impactedRect);

		Geometry.expandRectangle(impactedRect, 10f, 10f);
		context.invalidateRectangle(impactedRect);
	}

	/**
	 * Adjust all connections to element.
	 * 
	 * @param connectionsElements
	 * @param transformation
	 * @param boundElement
	 * @param context
	 *            the editing context
	 */
	public void adjustConnections(List<ConnectorElement> connectionsElements, float[] transformation,
			BoxElement boundElement, EditingContext context) {
		// For each connector, the end attached to boundElement is found: the last point when the
		// element is the connector's target, otherwise the first point. That point is moved by the
		// transformation, and the polyline is readjusted to the element's rectangle.
		for (ConnectorElement connectorElement : connectionsElements) {
			Geometry.setNullRectangle(impactedRect);

			boolean start = true;

			float[] point = null;

			float[] polyline = connectorElement.getPolyline();

			if (connectorElement.getTarget().equals(boundElement)) {
				start = false;
				point = Polyline.getPoint(polyline, Polyline.numPoints(polyline) - 1);
			} else {
				point = Polyline.getPoint(polyline, 0);
			}

			Transformation.transform(transformation, point);

			connectorElement.setPolyline(
					Manhattan.adjustOneEnd(polyline, point, boundElement.getRectangle(), 20f, start, impactedRect));

			polyline = connectorElement.getPolyline();

			// The port sits on the polyline's last point, so it is moved after every readjustment
			// and added to the touched elements for the controller.
			connectorElement.getPortElement().setPoint(Polyline.getPoint(polyline, Polyline.numPoints(polyline) - 1));

			context.getTouchedElements().add(connectorElement.getPortElement());

			Geometry.expandRectangle(impactedRect, 10f, 10f);
			context.invalidateRectangle(impactedRect);
		}
	}

	@Override
	public Identifiable getModel() {
		return model;
	}

	/**
	 * Get actions.
	 * 
	 * @param context
	 *            the editing context
	 * 
	 * @return the actions
	 * 
	 * @see com.calveria.swt.diagrams.Diagram#getActions(com.calveria.swt.diagrams.EditingContext)
	 */
	public List<Action> getActions(final EditingContext context) {

		// With a simulation bridge present, only the simulation's own actions are offered and none
		// of the editing actions below.
		ISimulationBridge data = (ISimulationBridge) context.getData(ISimulationBridge.class);
		if (data != null) {
			return data.getSimulationActions();
		}

		List<Action> actions = super.getActions(context);

		// query Information of CanDBExport plugin if CanDBExport exists
		boolean addCanDBExport = false;
		boolean addCanDBImport = false;

		// CanDB entries are enabled here only with an empty selection on the full topology
		// diagram; the ECU diagram subclass, or any selection, leaves both flags off at this
		// point.
		if (this instanceof TopologyDiagramForEcu30 || !context.getSelectedElements().isEmpty()) {

		} else {
			addCanDBExport = true;
			addCanDBImport = true;
		}

		// A single selected CAN or LIN cluster group also enables export, which then targets that
		// cluster.
		if (context.getSelectedElements().size() == 1) {
			if (context.getSelectedElements().get(0) instanceof MultiPhysicalChannelElement) {
				MultiPhysicalChannelElement cluster = (MultiPhysicalChannelElement) context.getSelectedElements().get(0);
				if (cluster.getModel() instanceof CanCluster || cluster.getModel() instanceof LinCluster) {
					addCanDBExport = true;
				}
			}
		}

		boolean isExistExport = false;
		boolean isExistImport = false;
		// The CanDB features count as installed when a script context's project name contains
		// CanDBExport30 or CanDBImport30; each flag survives only if its matching project exists.
		IScriptManager scmanager = ScriptManager.getInstance();
		for (ScriptContext<?> sc : scmanager.getScriptContexts()) {
			if (sc.getScriptProject().toString().indexOf("CanDBExport30") != -1) {
				isExistExport = true;
			}
			if (sc.getScriptProject().toString().indexOf("CanDBImport30") != -1) {
				isExistImport = true;
			}
		}

		addCanDBImport = addCanDBImport && isExistImport;
		addCanDBExport = addCanDBExport && isExistExport;

		// Model creation commands, Show All, Hide All unconnected elements and Select All are
		// offered only when nothing is selected.
		if (context.getSelectedElements().isEmpty()) {
			if (!(this instanceof TopologyDiagramForEcu30)) {
				Action.Stub createCanCluster = new Action.Stub("Create Can Clusters", null, 3) {
					public void run() {
						new ARPackageSystemTopologyCategory().createSeveralCanClusters(model);
					}
				};
				actions.add(createCanCluster);
				
				Action.Stub createFlexrayCluster = new Action.Stub("Create Flexray Clusters", null, 3) {
					public void run() {
						new ARPackageSystemTopologyCategory().createSeveralFlexrayClusters(model);
					}
				};
				actions.add(createFlexrayCluster);
								
				Action.Stub createLinCluster = new Action.Stub("Create Lin Clusters", null, 3) {
					public void run() {
						new ARPackageSystemTopologyCategory().createSeveralLinClusters(model);
					}
				};
				actions.add(createLinCluster);

				Action.Stub createCommunicationCluster = new Action.Stub("Create Communication Clusters", null,
						3) {
					public void run() {
						new ARPackageSystemTopologyCategory().createSeveralCommunicationClusters(model);
					}
				};
				actions.add(createCommunicationCluster);

				Action.Stub createEcuInstance = new Action.Stub("Create Ecu Instance", null, 3) {
					public void run() {
						new ARPackageTopologyEcuInstanceCategory().createEcuInstance(model);
					}
				};
				actions.add(new Action.Stub(131));
				actions.add(createEcuInstance);
				actions.add(new Action.Stub(131));

				// The CanDB entry is added here and both flags are cleared, so the later
				// getCanDBActions call does not add it a second time.
				if (addCanDBExport || addCanDBImport) {
					getCanDBActions(context, actions, addCanDBExport, addCanDBImport);
					actions.add(new Action.Stub(131));
					addCanDBExport = false;
					addCanDBImport = false;
				}
			}

			if (context.getSelectedElements().isEmpty()) {
				actions.addAll(getCreateNewNoteAction(context));
			}

			Action.Stub showAll = new Action.Stub("Show All", null, 3) {
				public void run() {
					showAll(context);
				}
			};
			actions.add(showAll);

			Action.Stub hideUnconnectedElements = new Action.Stub("Hide All unconnected elements", null,
					3) {
				public void run() {
					hideUnconnectedElements(context);
				}
			};
			actions.add(hideUnconnectedElements);

			actions.add(getSelectAllAction(context));
		}

		// After the block above, only the single selected CAN or LIN cluster case can still have a
		// flag set, so this call adds at most an entry with Export.
		getCanDBActions(context, actions, addCanDBExport, addCanDBImport);
		// Fit to selection is added only when the context is a TopologyDiagramController.
		if (context instanceof TopologyDiagramController) {
			TopologyDiagramController autosarDiagramController = (TopologyDiagramController) context;
			actions.add(autosarDiagramController.getFitToSelectionAction());
		}

		/* Add topology relation actions */
		final Action rerouteAction = new Action.Stub("Re route connection", null, 7) {
			public String getLabel() {
				StringBuilder label = new StringBuilder();
				label.append("Re route ");
				if (context.getSelectedElements().isEmpty()) {
					label.append("all connections");
				} else if (context.getSelectedElements().size() == 1
						&& context.getSelectedElements().get(0) instanceof ConnectorElement) {
					label.append("selected connection");
				} else {
					label.append("related connections");
				}
				return label.toString();
			}

			public Image getImage() {
				return context.getResources().getImage("/icons/full/etool16/reroute.gif");
			}

			public void run() {
				if (context.getSelectedElements().isEmpty()) {
					rerouteAllconnection(context.getDiagram());
				} else {
					for (Element element : context.getSelectedElements()) {
						if (element instanceof ConnectorElement) {
							ConnectorElement connectorElement = (ConnectorElement) element;
							connectorElement.rerouteConnection(context.getDiagram());
						} else if (element instanceof PhysicalChannelElement) {
							rerouteConnections(((PhysicalChannelElement) element).getConnectionsElements(),
									context.getDiagram());
						} else if (element instanceof EcuInstanceElement) {
							rerouteEcuInstanceElement((EcuInstanceElement) element, context.getDiagram());
						}
					}
				}
			}
		};
		// not offered for a single selected port or note
		if (context.getSelectedElements().size() > 1 || context.getSelectedElements().isEmpty()
				|| !(context.getSelectedElements().get(0) instanceof PortElement)
				&& !(context.getSelectedElements().get(0) instanceof NoteElement)) {
			// Because && binds tighter than ||, the test reads: several selected, none selected,
			// or the first selected element is neither a port nor a note.
			actions.add(rerouteAction);
		}

		// The full diagram links to the system view; the ECU diagram subclass switches the label
		// and the target view to the mapping view.
		String selectInBrowserViewActionName = "Select in System View";
		final String browserID = "com.calveria.ab.aat.project.ui.system.logical";

		if (this instanceof TopologyDiagramForEcu30) {
			selectInBrowserViewActionName = "Select in Mapping View";

			final String mappingbrowserID = "com.calveria.ab.aat.project.ui.mapping.logical";

			/* Add topology relation actions */
			Action selectInBrowserView = new Action.Stub(selectInBrowserViewActionName, null, 3) {
				public void run() {
					// Only the first selected element is shown in the view, or the diagram's
					// package when nothing is selected.
					List<EObject> arrayList = new ArrayList<EObject>();
					if (!context.getSelectedElements().isEmpty()) {
						Element element = context.getSelectedElements().get(0);
						arrayList.add((EObject) element.getModel());
					} else {
						arrayList.add((EObject) getModel());
					}
					ExtendedPlatformUI.showObjectsInView(arrayList, mappingbrowserID);
				}
			};
			// Offered for a single selected channel or ECU, and in the ECU diagram also when
			// nothing is selected.
			if (context.getSelectedElements().size() == 1) {
				if (context.getSelectedElements().get(0) instanceof PhysicalChannelElement
						|| context.getSelectedElements().get(0) instanceof EcuInstanceElement) {
					actions.add(selectInBrowserView);
				}
			} else if (context.getSelectedElements().isEmpty()) {
				actions.add(selectInBrowserView);
			}
			
		} else {
			final Action selectInBrowserView = new Action.Stub(selectInBrowserViewActionName, null, 3) {
				public void run() {
					List<EObject> arrayList = new ArrayList<EObject>();
					if (!context.getSelectedElements().isEmpty()) {
						Element element = context.getSelectedElements().get(0);
						arrayList.add((EObject) element.getModel());
					} else {
						arrayList.add((EObject) getModel());

					}
					ExtendedPlatformUI.showObjectsInView(arrayList, browserID);
				}
			};
			// In the full diagram, only a single selected channel or ECU gets this entry.
			if (context.getSelectedElements().size() == 1) {
				if (context.getSelectedElements().get(0) instanceof PhysicalChannelElement
						|| context.getSelectedElements().get(0) instanceof EcuInstanceElement) {
					actions.add(selectInBrowserView);
				}
			}
		}

		// Cut, copy, paste and delete are added only when the diagram sits in an embedding editor.
		if (context.getEmbeddingEditor() != null) {
			actions.add(new Action.Stub(131));
			actions.add(getDiagramCutAction(context));
			actions.add(getDiagramCopyAction(context));
			actions.add(getDiagramPasteAction(context));

			actions.add(getDeleteAction(context));
		}

		addExportAndPrintingActions(actions, context);

		// The Action.Stub(131) entry is added only when a selected element supports hiding; the
		// format, reset and hide actions follow in every case.
		if (hasSelectedElementSupportHide(context.getSelectedElements())) {
			actions.add(new Action.Stub(131));
		}
		actions.add(getFormatPropertiesAction(context));
		actions.add(getResetPropertiesAction(context));
		actions.add(getHideAction(context));
		return actions;
	}

	/**
	 * Adds one CanDB entry whose getActions supplies Export, Import or both, according to the
	 * flags; with both flags false, nothing is added. The sub-actions are built anew each time
	 * getActions is called, and each runs against the context captured here.
	 */
	private void getCanDBActions(final EditingContext context, List<Action> actions, boolean addCanDBExport,
			boolean addCanDBImport) {
		if (addCanDBImport && addCanDBExport) {
			Action.Stub export = new Action.Stub("CanDB") {
				@Override
				public List<Action> getActions() {
					List<Action> actions = new ArrayList<Action>();
					Action.Stub exportCanDB = new Action.Stub("Export") {
						@Override
						public void run() {
							executeCanDBExport(context);
						}
					};
					actions.add(exportCanDB);

					Action.Stub importCanDB = new Action.Stub("Import") {
						@Override
						public void run() {
							executeCanDBImport(context);
						}
					};
					actions.add(importCanDB);
					return actions;
				}

				@Override
				public void run() {
				}
			};
			export.setStyle(67);
			actions.add(export);
		} else if (addCanDBExport) {
			Action.Stub export = new Action.Stub("CanDB") {
				@Override
				public List<Action> getActions() {
					List<Action> actions = new ArrayList<Action>();
					Action.Stub exportCanDB = new Action.Stub("Export") {
						@Override
						public void run() {
							executeCanDBExport(context);
						}
					};
					actions.add(exportCanDB);
					return actions;
				}

			};
			export.setStyle(67);
			actions.add(export);
		} else if (addCanDBImport) {
			Action.Stub export = new Action.Stub("CanDB") {
				@Override
				public List<Action> getActions() {
					List<Action> actions = new ArrayList<Action>();

					Action.Stub importCanDB = new Action.Stub("Import") {
						@Override
						public void run() {
							executeCanDBImport(context);
						}
					};
					actions.add(importCanDB);
					return actions;
				}
			};
			export.setStyle(67);
			actions.add(export);
		}
	}

	/**
	 * Ports never move together with other elements.
	 * 
	 * @param anElement
	 * @param clickedElement
	 * @return true if anElement can move with clickedElement
	 */
	protected boolean canMoveElementWith(Element anElement, Element clickedElement, EditingContext context) {
		if (anElement instanceof PortElement) {
			return false;

		} else {
			return true;
		}
	}

	public void rerouteEcuInstanceElement(EcuInstanceElement ecuInstanceElement, Diagram diagram) {
		// The ECU case reuses the channel path through the ECU's connection list, so only the
		// ECU's visible connectors are rerouted.
		rerouteConnections(ecuInstanceElement.getConnectionsElements(), diagram);
	}

	/**
	 * 只是为了ecuinstance的出现 还需要关联的phc出现
	 * 
	 * @param context
	 */
	protected void showAll(EditingContext context) {
		// 把所有隐藏掉的元素，全部显示。
		getElements();
		// A hidden ECU is shown through the diagram-aware setVisible and queued for update. A
		// hidden channel is shown itself unless its group is repacked, in which case the group is
		// shown instead. Notes re-show their related items whether or not the note itself was
		// hidden.
		for (Element element : getElements()) {
			if (element instanceof ABElement) {
				ABElement<?> myElement = (ABElement<?>) element;
				if (!myElement.isVisible()) {
					if (element instanceof EcuInstanceElement) {
						((EcuInstanceElement) element).setVisible(context.getDiagram());
						addElementToUpdate(myElement);
					} else if (element instanceof PhysicalChannelElement
							&& !(element instanceof MultiPhysicalChannelElement)) {
						PhysicalChannelElement physicalChannelElement = (PhysicalChannelElement) element;
						if (!physicalChannelElement.getMultiPhysicalChannelElement().isRepack()) {
							physicalChannelElement.setVisible(context.getDiagram());
						} else {
							physicalChannelElement.getMultiPhysicalChannelElement().setVisible(context.getDiagram());
						}
					}
				}
				if (element instanceof NoteElement) {
					((NoteElement)element).setVisibleOfGroupRelatedItems(context, true);
				}
			}
		}
	}

	/**
	 * layout算法 ，横向box排列
	 * 
	 * @param i
	 *            同样类型盒子的顺序编号
	 * @return float[4]
	 */
	public float[] algorithmHorizontalStackingForEcu(int i) {
		// Places six ECUs per row, and odd rows shift right by 100 to stagger them. With an ECU
		// width of 100, ECU height 60, channel height 20 and distance 30, i = 7 gives index 1 and
		// row 1, so x0 = 140 + (100 + 100 + 65) * 1 = 405. The first ECU row starts at 40 + (20 +
		// 30) * 5 = 290, and y0 = 290 + (30 + 60) * 1 = 380, leaving room above for five channel
		// slots.
		int index = i % 6;
		int lineindex = i / 6;
		int ecuxTemp = 40;

		if (lineindex % 2 == 1) {
			ecuxTemp += 100;
		}

		int ecuWidth = PreferenceValueUtils.eINSTANCE.getFirstDirectionSize(EcuInstance.class);
		int ecuHeight = PreferenceValueUtils.eINSTANCE.getSecondDirectionSize(EcuInstance.class);
		int x0 = ecuxTemp + (100 + ecuWidth + 65) * index;

		int phcDistance = PreferenceValueUtils.eINSTANCE.getTitleHeight(PhysicalChannel.class);
		// The spacing is the channel title height, but never less than 30.
		phcDistance = phcDistance >= 30 ? phcDistance : 30;
		int ecuFirstLine = 40 + (PreferenceValueUtils.eINSTANCE.getSecondDirectionSize(PhysicalChannel.class)
				+ phcDistance) * 5;
		int ecuDistanceY = phcDistance;
		int y0 = ecuFirstLine + (ecuDistanceY + ecuHeight) * lineindex;

		float[] ecuRect = { x0, y0, x0 + ecuWidth, y0 + ecuHeight };
		return ecuRect;
	}

	/**
	 * layout算法 ，纵向box排列 up to 5 rows, further channels are placed below
	 * the ECU rows
	 * 
	 * @param i
	 *            同样类型盒子的顺序编号
	 * @return float[4]
	 */
	public float[] algorithmVerticalStackingForPC(int i) {

		// Stacks channels at x = 40. With channel height 20 and distance 30, slot 2 gets y0 = 40 +
		// 50 * 2 = 140. From slot 5 on, the ECU rows from the latest build are added, so with 2
		// ECU rows of height 60 slot 5 lands at 40 + 2 * 90 + 50 * 5 = 470.
		int x0 = 40;
		int phcHeight = PreferenceValueUtils.eINSTANCE.getSecondDirectionSize(PhysicalChannel.class);
		int phcWidth = PreferenceValueUtils.eINSTANCE.getFirstDirectionSize(PhysicalChannel.class);
		int phcDistance = PreferenceValueUtils.eINSTANCE.getTitleHeight(PhysicalChannel.class);
		phcDistance = phcDistance >= 30 ? phcDistance : 30;

		if (i < 5) {
			int y0 = 40 + (phcDistance + phcHeight) * i;
			float phcRect[] = { x0, y0, x0 + phcWidth, y0 + phcHeight };
			return phcRect;
		} else {
			int ecuHeight = PreferenceValueUtils.eINSTANCE.getSecondDirectionSize(EcuInstance.class);
			int y0 = 40 + lineQuantityOfEcu * (ecuHeight + phcDistance) + (phcDistance + phcHeight) * i;
			float phcRect[] = { x0, y0, x0 + phcWidth, y0 + phcHeight };
			return phcRect;
		}
	}

	/*-------------------------------
	 * Diagram Management
	 -------------------------------*/

	public String getDiagramTitle() {
		// The title is the package's short name.
		return getModel().getShortName();
	}

	@Override
	public void move(int step, EditingContext context) {
		super.move(step, context);
	}

	public void init() {
		// The layout lives in the model extension map under topology.diagram. A missing entry
		// starts an empty SDiagram, and an entry of any other type is reported to the user,
		// removed and replaced with an empty one.
		Object obj = getModel().getExtensions().get("topology.diagram");
		if (obj == null) {
			savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
		} else if (obj instanceof SDiagram) {
			savedDiagram = ((SDiagram) obj);
		} else {
			DialogToolkit dialogToolkit = new DialogToolkit() {

			};

			dialogToolkit.info("Your diagram seems out-up-date, we don't support it anymore.\n"
					+ "Please try our new diagram.");

			getModel().getExtensions().remove("topology.diagram");
			savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
		}
		// build runs first, so the records it queued for adding and removal exist when
		// synchroniseAdminData runs inside the read-write CodeBlock on the model.
		build();
		CodeBlock.ReturnVoid block = new CodeBlock.ReturnVoid(getModel()) {

			public void block() {
				synchroniseAdminData();
			}

		};
		block.execRW("");

	}

	public Action getSelectAllAction(final EditingContext context) {
		// The action is created once and keeps the context from the first call; later calls return
		// it unchanged, whatever context they pass.
		if (selectAllAction == null) {
			selectAllAction = new Action.Stub("Select All", null, 3) {
				public void run() {
					selectAllElements(context);
				}

				@Override
				public int getVisibility() {
					return 1;
				}
			};
		}
		return selectAllAction;
	}

	/**
	 * Computes a bus-to-ECU route for the connector at 1-based connectorIndex out of connectorsize
	 * on the ECU. refIndex picks the coordinate that runs along the bus: x for a horizontal bus, y
	 * otherwise.
	 */
	public float[] buildPolyline(int connectorsize, int connectorIndex, EcuInstanceElement ecuInst,
			PhysicalChannelElement bus) {
		float[] busPoint = new float[2];
		float[] ecuPoint = new float[2];

		int refIndex = 0;
		if (!bus.isHorizontal()) {
			refIndex = 1;
		}

		// Up to three connectors are spread over the ECU's near edge in connectorsize + 1 equal
		// parts; an ECU spanning x 100 to 300 with two connectors puts connector 1 at 100 + 200 /
		// 3 ≈ 166.7. With four or more, connectors 1 to 3 take quarter points on the near edge and
		// the rest spread over the opposite edge.
		if (connectorsize > 3) {
			if (connectorIndex < 4) {
				ecuPoint[refIndex] = (ecuInst.getRectangle()[refIndex + 2] - ecuInst.getRectangle()[refIndex]) / 4
						* connectorIndex + ecuInst.getRectangle()[refIndex];
				ecuPoint[1 - refIndex] = ecuInst.getRectangle()[1 - refIndex];
			} else {
				ecuPoint[refIndex] = (ecuInst.getRectangle()[refIndex + 2] - ecuInst.getRectangle()[refIndex])
						/ (connectorsize - 3 + 1) * (connectorIndex - 3) + ecuInst.getRectangle()[refIndex];
				ecuPoint[1 - refIndex] = ecuInst.getRectangle()[3 - refIndex];
			}
		} else {
			ecuPoint[refIndex] = (ecuInst.getRectangle()[refIndex + 2] - ecuInst.getRectangle()[refIndex])
					/ (connectorsize + 1) * connectorIndex + ecuInst.getRectangle()[refIndex];
			ecuPoint[1 - refIndex] = ecuInst.getRectangle()[1 - refIndex];
		}

		// The point's position code relative to the bus picks the joined edges. For 6, the ECU's
		// bottom joins the bus top at the same x; for 2, the ECU's top joins the bus bottom. For
		// 4, the ECU's right edge joins the bus's top-left corner, and any other code joins the
		// ECU's left edge to the bus's top-right corner.
		int da = Geometry.positionOfPointRelativeToRectangle(ecuPoint, bus.getRectangle());

		if (da == 6) {
			ecuPoint[1] = ecuInst.getRectangle()[3];
			busPoint[0] = ecuPoint[0];
			busPoint[1] = bus.getRectangle()[1];
		} else if (da == 2) {
			ecuPoint[1] = ecuInst.getRectangle()[1];
			busPoint[0] = ecuPoint[0];
			busPoint[1] = bus.getRectangle()[3];
		} else if (da == 4) {
			ecuPoint[0] = ecuInst.getRectangle()[2];
			busPoint[1] = bus.getRectangle()[1];
			busPoint[0] = bus.getRectangle()[0];
		} else {
			ecuPoint[0] = ecuInst.getRectangle()[0];
			busPoint[1] = bus.getRectangle()[1];
			busPoint[0] = bus.getRectangle()[2];
		}

		// A bus point outside the bus's span along refIndex is pulled to the middle of the bus.
		if (busPoint[refIndex] > bus.getRectangle()[refIndex + 2]
				|| busPoint[refIndex] < bus.getRectangle()[refIndex]) {
			busPoint[refIndex] = (bus.getRectangle()[refIndex + 2] + bus.getRectangle()[refIndex]) / 2;
		}

		// Routes between the two points, passing 15 as the margin for both rectangles.
		float[] polyline = Manhattan.routeFor2Rects(busPoint, bus.getRectangle(), 15, ecuPoint, ecuInst.getRectangle(),
				15);

		return polyline;
	}

	/*-------------------------------
	 * helper function
	 -------------------------------*/

	/**
	 * Add ecuinstances to the diagram
	 * 
	 * @param ecuins
	 * @param ecuInstanceIndex
	 */
	protected void addEcuinstanceToDiagram(EcuInstance ecuins, int ecuInstanceIndex) {
		// filter incomplete model
		if (ecuins.getShortName().equals("")) {
			return;
		}

		// Listens to the ECU so that later model changes reach the diagram.
		addAdapters(ecuins);

		EcuInstanceElement ecuInstanceDisplay = new EcuInstanceElement(ecuins);

		SElement ecuInstanceAdmin = getSElement(SElement.class, ecuInstanceDisplay);
		if (ecuInstanceAdmin != null) {
			ecuInstanceDisplay.refreshDisplay(ecuInstanceAdmin);
			usedSElements.add(ecuInstanceAdmin);
		} else {
			// Without a saved record, the ECU is queued for adding, placed at its grid slot and
			// listed for repositeNewElements.
			addElementToAdd(ecuInstanceDisplay);
			ecuInstanceDisplay.setRectangle(algorithmHorizontalStackingForEcu(ecuInstanceIndex));
			newelements.add(ecuInstanceDisplay);
		}
		addElement(ecuInstanceDisplay);
	}

	/**
	 * Add connectors which connecting to the ecuinstance to the diagram
	 * 
	 * @param ecuins
	 */
	protected void addComponentsRelatedToEcuinstance(EcuInstance ecuins) {
		MultiConnectorElement multiConnectorDisplay;
		ConnectorElement connectorDisplay;
		PortElement portel;
		boolean needReroute = false;
		boolean alreadyExistingPorts = false;
		PhysicalChannelElement src;
		// ECUs that were skipped or never added have no element here, so their connectors are not
		// drawn.
		EcuInstanceElement dest = (EcuInstanceElement) findElement(EcuInstanceElement.class, ecuins, null);
		if (dest == null) {
			return;
		}
		// connectorIndex is incremented before use, so buildPolyline sees values 1 to
		// connectorsize; the count includes connectors that are later skipped for a missing
		// channel element.
		int connectorsize = ecuins.getConnectors().size();
		int connectorIndex = 0;

		for (CommunicationConnector connector : ecuins.getConnectors()) {
			++connectorIndex;

			PhysicalChannelElement pce = (PhysicalChannelElement) findElement(PhysicalChannelElement.class,
					connector.getChannel(), null);
			// A connector whose channel has no element in the diagram is skipped but still takes
			// up an index.
			if (pce == null) {
				continue;
			}
			src = pce;

			// Individual connector
			connectorDisplay = new ConnectorElement(connector, src, dest);

			// The connector is registered on both ends, which is how rerouting and
			// hideUnconnectedElements find it.
			src.getConnectionsElements().add(connectorDisplay);
			dest.getConnectionsElements().add(connectorDisplay);

			SConnector connectorAdmin = (SConnector) getSElement(SConnector.class, connectorDisplay);
			if (connectorAdmin != null) {
				connectorDisplay.refreshDisplay(connectorAdmin);
				usedSElements.add(connectorAdmin);
				// A saved connector record marks this ECU's connectors as already laid out; the
				// reroute at the end depends on this flag.
				alreadyExistingPorts = true;
			} else {
				addElementToAdd(connectorDisplay);
				// A new connector gets the initial route from buildPolyline, based on its position
				// among the ECU's connectors.
				connectorDisplay.setPolyline(buildPolyline(connectorsize, connectorIndex, dest, src));
				needReroute = true;
			}

			// The port is placed on the polyline's last point.
			portel = new PortElement(connector, connectorDisplay,
					Polyline.getPoint(connectorDisplay.getPolyline(),
							Polyline.numPoints(connectorDisplay.getPolyline()) - 1),
					false);
			connectorDisplay.setPortElement(portel);

			// A connector and its port are hidden when either end is hidden.
			if (!src.isVisible() || !dest.isVisible()) {
				connectorDisplay.setVisible(false);
				connectorDisplay.getPortElement().setVisible(false);
			}

			// Connectors are inserted at the front of the element list, and their ports at the
			// end.
			addElement(0, connectorDisplay);
			addElement(connectorDisplay.getPortElement());

			// Multi connector
			if (findElement(MultiConnectorElement.class, connector.getChannel().getCommunicationCluster(),
					ecuins) == null) {
				MultiPhysicalChannelElement source = (MultiPhysicalChannelElement) findElement(
						MultiPhysicalChannelElement.class, connector.getChannel().getCommunicationCluster());

				multiConnectorDisplay = new MultiConnectorElement(connector.getChannel().getCommunicationCluster(),
						ecuins, source, dest);

				// The multi connector is registered on the cluster group and on the ECU, just as
				// single connectors are on their ends.
				source.getConnectionsElements().add(multiConnectorDisplay);
				dest.getConnectionsElements().add(multiConnectorDisplay);

				SConnector multiConnectorAdmin = (SConnector) getSElement(SConnector.class, multiConnectorDisplay);

				if (multiConnectorAdmin != null) {
					multiConnectorDisplay.refreshDisplay(multiConnectorAdmin);
					usedSElements.add(multiConnectorAdmin);
				} else {
					addElementToAdd(multiConnectorDisplay);
					multiConnectorDisplay.setPolyline(buildPolyline(connectorsize, connectorIndex, dest, source));
				}

				// The multi connector's port is identified by the cluster UUID and the ECU UUID
				// joined with a hyphen.
				PortElement portelForMulti = new PortElement(
						connector.getChannel().getCommunicationCluster().getUuid() + "-"
								+ connector.getEcuInstance().getUuid(),
						multiConnectorDisplay,
						Polyline.getPoint(multiConnectorDisplay.getPolyline(),
								Polyline.numPoints(multiConnectorDisplay.getPolyline()) - 1),
						false);
				multiConnectorDisplay.setPortElement(portelForMulti);

				if (!source.isVisible() || !dest.isVisible()) {
					multiConnectorDisplay.setVisible(false);
					multiConnectorDisplay.getPortElement().setVisible(false);
				}

				addElement(0, multiConnectorDisplay);
				addElement(multiConnectorDisplay.getPortElement());

				if (!multiConnectorDisplay.getConnectorElements().contains(connectorDisplay)) {
					multiConnectorDisplay.getConnectorElements().add(connectorDisplay);
				}
			} else {
				MultiConnectorElement mce = (MultiConnectorElement) findElement(MultiConnectorElement.class,
						connector.getChannel().getCommunicationCluster(), ecuins);
				if (!mce.getConnectorElements().contains(connectorDisplay)) {
					mce.getConnectorElements().add(connectorDisplay);
				}
			}
		}
		// The ECU's connections are rerouted only when at least one connector was new and none had
		// a saved record, so saved routes are never replaced here.
		if (needReroute && !alreadyExistingPorts) {
			rerouteEcuInstanceElement(dest, this);
		}
	}

	/**
	 * Store the saved diagram in the model extensions if it is not there yet.
	 */
	@Override
	public void synchroniseAdminData() {
		// The saved diagram is stored only when the key is absent; an existing entry is left in
		// place before the inherited synchronisation runs.
		if (getModel().getExtensions().get("topology.diagram") == null) {
			getModel().getExtensions().put("topology.diagram", savedDiagram);
		}
		super.synchroniseAdminData();
	}

	/**
	 * (Re)route all connections contained within a diagram.
	 * 
	 * @param diagram
	 *            the diagram
	 */
	public void rerouteAllconnection(Diagram diagram) {
		// Only visible connector elements are rerouted; hidden ones keep their polylines.
		for (Element element : diagram.getElements()) {
			if (element instanceof ConnectorElement) {
				ConnectorElement connectorElement = (ConnectorElement) element;
				if (connectorElement.isVisible()) {
					connectorElement.rerouteConnection(diagram);
				}
			}
		}
	}

	/**
	 * (Re)route all contained connections.
	 * 
	 * @param elements
	 *            the elements
	 * @param diagram
	 *            the diagram
	 */
	public void rerouteConnections(List<ConnectorElement> elements, Diagram diagram) {
		// Every entry is cast to ConnectorElement, and hidden ones are skipped.
		for (Element element : elements) {
			if (((ConnectorElement) element).isVisible()) {
				ConnectorElement connectorElement = (ConnectorElement) element;
				connectorElement.rerouteConnection(diagram);
			}
		}
	}

	/**
	 * Execute CANDB export plugin.
	 * 
	 * @param context
	 */
	protected void executeCanDBExport(EditingContext context) {

		// Both CanDB commands require a checked-out DBC licence token; without it, an error dialog
		// is shown and nothing runs.
		if (!AutosarBuilderLicenseManagement.getDefault().getToken("DBC").checkout) {
			MessageDialog.openError(new Shell(), "CANDBImport", "No license for this feature!");
			return;
		}

		// The export target is the first selected element's model or, with no selection, the
		// package. Only ARPackage, CanCluster and LinCluster targets are exported, though the
		// completion message is printed in every case.
		Object obj = null;
		if (context.getSelectedElements().size() != 0) {
			obj = context.getSelectedElements().get(0).getModel();
		} else {
			obj = getModel();
		}

		ExportCANDB exporter = new ExportCANDB();
		if(obj instanceof ARPackage){
			exporter.exportToCANDB((ARPackage) obj);
		}else if(obj instanceof CanCluster){
			exporter.exportToCANDB((CanCluster) obj);
		}else if(obj instanceof LinCluster){
			exporter.exportToCANDB((LinCluster) obj);
		}
		
		System.out.println("Autosar to CANDB translation done");
	}

	/**
	 * execute the canDBImport
	 * 
	 * @param context
	 */
	protected void executeCanDBImport(EditingContext context) {
		if (!AutosarBuilderLicenseManagement.getDefault().getToken("DBC").checkout) {
			MessageDialog.openError(new Shell(), "CANDBImport", "No license for this feature!");
			return;
		}

		// Import always targets the diagram's package and does nothing when the model is not an
		// ARPackage; cancelling the wizard ends the import with a console message.
		Object obj = getModel();

		if (obj instanceof ARPackage) {
			
			ImportCANDBWizard wizard = new ImportCANDBWizard((ARPackage) obj);
			int i = wizard.start();
			if (i == Window.CANCEL) {
				System.out.println("The import was canceled by the user.");
				return;
			}
			System.out.println("Autosar translation done");
			
		} else {
			return;
		}

	}

	/**
	 * Query CANDB folder where all DBC files will be exported to.
	 * 
	 */
	private static String queryCANDBFolderToExport() {
		// Returns the chosen folder path; closing the dialog without a choice raises
		// OperationCanceledException instead of returning null.
		String dialogResult = null;
		DirectoryDialog dialog = new DirectoryDialog(new Shell());

		dialog.setText("Select folder to export...");
		dialog.setMessage("Each CommunicationCluster will be exported to 1 file. " + 
						  "CommunicationCluster with empty ShortName will not be exported. " + 
						  "If there are more than 1 PhysicalChannel within CommunicationCluster, only the first one will be exported.");
		dialog.setFilterPath("C:/");

		dialogResult = dialog.open();
		if (dialogResult == null) {
			throw new OperationCanceledException("No CANDB folder was selected !");
		}

		return dialogResult;
	}

	/*-------------------------------
	 * Model Synchronisation
	 -------------------------------*/

	/**
	 * Return the adapter listing model changes and updating the display.
	 * 
	 * @return the adapter
	 */
	protected Adapter getAdapter() {
		// One DiagramAdapter per diagram is created on first use and shared by every observed
		// object; removeAdapter relies on this single instance.
		if (adapter == null) {
			adapter = new DiagramAdapter(this);
		}
		return adapter;
	}

	/**
	 * Add an adapter listening to model changes to the given object.
	 * 
	 * @param obj
	 *            an object in the model
	 */
	protected void addAdapters(EObject obj) {
		if (obj == null) {
			return;
		}

		// An existing adapter of the same kind blocks adding, whichever diagram owns it: the ECU
		// diagram looks for DiagramAdapterForMiniDiagram, and the full diagram for a
		// DiagramAdapter that is not the mini variant. This keeps repeated builds from attaching
		// duplicates.
		boolean find = false;

		for (Adapter adapter : obj.eAdapters()) {
			if (this instanceof TopologyDiagramForEcu30) {
				if (adapter instanceof DiagramAdapterForMiniDiagram) {
					find = true;
					break;
				}
			} else {
				if (adapter instanceof DiagramAdapter && !(adapter instanceof DiagramAdapterForMiniDiagram)) {
					find = true;
					break;
				}
			}
		}

		if (!find) {
			obj.eAdapters().add(getAdapter());
		}
	}

	/**
	 * Remove a change adapter to the given object.
	 * 
	 * @param eobject
	 */
	protected void removeAdapter(EObject eobject) {
		// Removal compares by identity with this diagram's adapter; stepping i back keeps the
		// adapter that shifts into slot i from being skipped.
		for (int i = 0; i < eobject.eAdapters().size(); i++) {
			if (eobject.eAdapters().get(i) == adapter) {
				eobject.eAdapters().remove(i);
				i--;
			}
		}
	}

	/**
	 * Remove all change adapters from the model.
	 */
	public void removeAllAdapters() {
		// Walks the same objects that build attaches to, namely the package chain and the
		// project's channels, clusters and ECUs. The project is queried afresh, so objects that
		// are no longer found there keep any adapter they had.
		if (model != null) {
			removeAdapter(model);
			ARPackage arPackage = model.getARPackage();
			while (arPackage != null) {
				removeAdapter(arPackage);
				arPackage = arPackage.getARPackage();
			}
		}

		// find channels related to model
		List<PhysicalChannel> channelList = new TopologyUtils().findPhysicalChannel(project);

		// find ecuinstances related to model
		List<EcuInstance> ecuList = new TopologyUtils().findEcuInstance(project);

		for (PhysicalChannel physical : channelList) {
			removeAdapter(physical);
			CommunicationCluster cluster = physical.getCommunicationCluster();
			removeAdapter(cluster);
		}
		for (EcuInstance ecu : ecuList) {
			removeAdapter(ecu);
		}
	}

	/**
	 * Select all elements within diagram
	 * 
	 * @param context
	 *            the editing context
	 */
	protected void selectAllElements(EditingContext context) {
		List<Element> elements = getElements();
		if (elements.isEmpty()) {
			return;
		}
		// Hidden elements are left out of the selection, and every element is treated as an
		// ABElement.
		ArrayList<Element> list = new ArrayList<Element>(elements);
		for (int i = 0; i < list.size(); i++) {
			if (!((ABElement<?>) list.get(i)).isVisible()) {
				list.remove(i);
				i--;
			}
		}

		// The selection is applied only when the context is a DiagramController, followed by a
		// feedback update and invalidate(null).
		if (context instanceof DiagramController) {
			DiagramController controller = (DiagramController) context;
			controller.setSelectedElements(list);
			controller.updateSelectionFeedback();
			controller.invalidate(null);
		}
	}

	/**
	 * perform relocation new elements
	 * 
	 * @param elements
	 */
	public void repositeNewElements(List<Element> elements) {
		float[] rect = null;
		for (Element newel : elements) {
			// Only new elements whose centre falls inside a visible element of the same kind are
			// moved. Such an element goes to the first slot, counted from 0, whose rectangle
			// centre is free; if slots 0 and 1 are taken, the loop tests 0, 1 and 2 and places it
			// at slot 2.
			if (newel instanceof PhysicalChannelElement) {

				if (!isOverlapedElement(newel, ((PhysicalChannelElement) newel).getRectangle(),
						PhysicalChannelElement.class)) {
					continue;
				}

				int i = -1;
				do {
					i++;
					rect = algorithmVerticalStackingForPC(i);

				} while (isOverlapedElement(newel, rect, PhysicalChannelElement.class));

				((PhysicalChannelElement) newel).setRectangle(algorithmVerticalStackingForPC(i));
			}

			if (newel instanceof EcuInstanceElement) {
				if (!isOverlapedElement(newel, ((EcuInstanceElement) newel).getRectangle(), EcuInstanceElement.class)) {
					continue;
				}

				int i = -1;
				do {
					i++;
					rect = algorithmHorizontalStackingForEcu(i);

				} while (isOverlapedElement(newel, rect, EcuInstanceElement.class));

				((EcuInstanceElement) newel).setRectangle(algorithmHorizontalStackingForEcu(i));
			}
		}
	}

	/**
	 * @param element
	 *            检测的元素
	 * @param rectangle
	 *            与element 同类型元素的矩形框
	 * @return true if new element'square overlaps a existing element
	 */
	boolean isOverlapedElement(Element element, float[] rectangle, Class<? extends BoxElement> type) {

		// Overlap means only that the rectangle's centre lies inside, edges included, another
		// visible element of the given type; a partial overlap that misses the centre is not
		// reported. For example, rectangle (40, 40, 140, 60) has centre (90, 50), which hits a box
		// spanning (80, 45, 200, 65).
		float[] centrePoint = { rectangle[0] + (rectangle[2] - rectangle[0]) / 2,
				rectangle[1] + (rectangle[3] - rectangle[1]) / 2 };

		boolean result = false;

		for (Element el : getElements()) {
			if (type.isInstance(el) && el != element && ((ABElement<?>) el).isVisible()) {
				float[] rect = ((BoxElement) el).getRectangle();
				if (centrePoint[0] >= rect[0] && centrePoint[0] <= rect[2] && centrePoint[1] >= rect[1]
						&& centrePoint[1] <= rect[3]) {
					return true;
				}
			} else {
				continue;
			}
		}
		return result;
	}

	protected void hideUnconnectedElements(EditingContext context) {
		// Only visible elements are considered. An ECU with no connections is hidden directly and
		// queued for update, while an unconnected channel is hidden through setInvisible with the
		// diagram.
		for (Element element : getElements()) {
			if (element instanceof ABElement) {
				ABElement<?> myElement = (ABElement<?>) element;
				if (myElement.isVisible()) {
					if (element instanceof EcuInstanceElement) {
						if (((EcuInstanceElement) element).getConnectionsElements().isEmpty()) {
							((EcuInstanceElement) element).setVisible(false);
							addElementToUpdate(myElement);
							continue;
						}
					} else if (element instanceof PhysicalChannelElement) {
						if (((PhysicalChannelElement) element).getConnectionsElements().isEmpty()) {
							PhysicalChannelElement physicalChannelElement = (PhysicalChannelElement) element;
							physicalChannelElement.setInvisible(context.getDiagram());
						}
					}
				}
			}
		}
	}

	protected void setVisible(EditingContext context, boolean visibility) {
		// The old selection is copied first, so that updateSelectionChange can compare it with the
		// selection after the change.
		List<Element> oldSelectedElements = new ArrayList<Element>(context.getSelectedElements());

		// the index is not advanced: the visibility change is expected to drop
		// the element from the selection
		int i = 0;
		while (i < context.getSelectedElements().size()) {
			ABElement<?> element = (ABElement<?>) context.getSelectedElements().get(i);
			element.setVisibleOfGroupRelatedItems(context, visibility);
		}

		if (context instanceof TopologyDiagramController) {
			((TopologyDiagramController) context).updateSelectionChange(oldSelectedElements,
					context.getSelectedElements());
		}
	}

	/**
	 * To prevent finding hidden element
	 * 
	 * @see com.calveria.swt.diagrams.Diagram#findEquivalentElement(com.calveria.swt.diagrams.Element)
	 */
	@Override
	public Element findEquivalentElement(Element element) {
		// A hidden equivalent element is reported as not found.
		Element equivalentElement = super.findEquivalentElement(element);
		if (equivalentElement != null && equivalentElement instanceof ABElement) {
			if (!((ABElement<?>) equivalentElement).isVisible()) {
				return null;
			}
		}
		return equivalentElement;
	}

	protected void formatProperties(EditingContext context) {
		PropertiesDialog pd = new PropertiesDialog(context.getControl().getShell(), context);
		int result = pd.open();
		if (result == Window.OK) {
			// Font
			FontData newFontData = pd.getFontData();

			List<Element> elements = new ArrayList<Element>(context.getSelectedElements());
			// Apply-for-all widens the selection. A cluster group adds its channels; a channel
			// adds its group and sibling channels, with itself removed because it is already
			// listed; any other element adds the elements of its type from getSameTypeElements.
			if (pd.isApplyForAll()) {
				Set<Element> involvedElements = new HashSet<Element>();
				for (Element ele : elements) {
					if (ele instanceof MultiPhysicalChannelElement) {
						involvedElements.addAll(((MultiPhysicalChannelElement) ele).getPhysicalChannelElements());
					} else if (ele instanceof PhysicalChannelElement){
						MultiPhysicalChannelElement mpce = ((PhysicalChannelElement) ele).getMultiPhysicalChannelElement();
						involvedElements.add(mpce);
						involvedElements.addAll((mpce).getPhysicalChannelElements());
						involvedElements.remove(ele);
					}else{
						involvedElements.addAll(getSameTypeElements(ele));
					}
				}
				elements.addAll(involvedElements);
			}
			for (Element element : elements) {
				ABElement<?> ele = (ABElement<?>) element;
				// Elements without properties are skipped. Font and text colour change only when
				// the dialog returns a value, while background colour, underline and strikeout are
				// always written.
				if (ele.getProperties() != null) {
					if (newFontData != null) {
						ele.getProperties().setFontData(newFontData);
					}
					if(pd.getTextColor() != null){
						ele.getProperties().setTextColor(pd.getTextColor());
					}
					ele.getProperties().setBkColor(pd.getBkColor());

					ele.getProperties().setUnderline(pd.isUnderline());
					ele.getProperties().setStrikeout(pd.isStrikeout());

					addElementToUpdate(ele);
					context.invalidate(ele);
				}
			}
		}
		// The dialog is disposed whichever button closed it.
		pd.dispose();
	}
}
