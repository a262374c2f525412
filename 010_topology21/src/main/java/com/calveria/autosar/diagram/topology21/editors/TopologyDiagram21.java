/*
 * Builds and maintains an editable diagram of a system topology. Physical channels are stacked at
 * the top, each grouped under a per-cluster group element that starts hidden, and ECU instances
 * sit in rows below, joined to channels by connectors that each end in a port element. build()
 * adds channels, then ECUs, moves new boxes that overlap others, adds connectors per ECU and
 * finally notes. Layout saved in SElement admin objects is reused where found, default positions
 * are computed otherwise, and admin objects left unmatched are queued for removal. init() loads or
 * creates the saved SDiagram, builds, then stores it back, while EMF adapters on model objects let
 * model changes reach the diagram until removeAllAdapters detaches them.
 */
package com.calveria.autosar.diagram.topology21.editors;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.system.topology.CommunicationCluster;
import autosar21.system.topology.Connector;
import autosar21.system.topology.ECUInstance;
import autosar21.system.topology.PhysicalChannel;
import autosar21.system.topology.PhysicalMediumSegment;
import autosar21.system.topology.SystemTopologyType;
import autosar21.system.topology.TopologyElement;

import com.calveria.ab.aat21.ui.mainBrowser.system.SystemTopologyTypeCommunicationClustersCategory;
import com.calveria.ab.aat21.ui.mainBrowser.system.SystemTopologyTypeHubsCategory;
import com.calveria.ab.aat21.ui.mainBrowser.system.SystemTopologyTypeTopologiesItem;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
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
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.topology21.element.ConnectorElement;
import com.calveria.autosar.diagram.topology21.element.EcuInstanceElement;
import com.calveria.autosar.diagram.topology21.element.MultiConnectorElement;
import com.calveria.autosar.diagram.topology21.element.MultiPhysicalChannelElement;
import com.calveria.autosar.diagram.topology21.element.PhysicalChannelElement;
import com.calveria.autosar.diagram.topology21.element.PortElement;
import com.calveria.autosar.diagram.topology21.utils.ConfigSetting21;
import com.calveria.autosar.diagram.topology21.utils.DiagramAdapter;
import com.calveria.autosar.diagram.topology21.utils.DiagramAdapterForMiniDiagram;
import com.calveria.autosar.diagram.topology21.utils.MySwtResources;
import com.calveria.autosar.diagram.topology21.utils.PreferenceValueUtils;
import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.geometry.Transformation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.artop.ecl.emf.util.CodeBlock;
import org.artop.ecl.platform.ui.util.ExtendedPlatformUI;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;

public class TopologyDiagram21 extends ABDiagram {

  /**
   * Admin objects matched during the current build. build() subtracts this set from all stored
   * SElements, so whatever remains is queued for removal. A fresh set is created at the start of
   * each build.
   */
  protected HashSet<SElement> usedSElements = null;

  /**
   * Elements created without saved layout during the current build. repositeNewElements moves only
   * these, so boxes restored from admin data keep the position stored for them.
   */
  protected List<Element> newelements = new ArrayList<Element>();

  /**
   * Created on the first call of getSelectAllAction and reused afterwards, so it keeps the context
   * passed on that first call.
   */
  private Action selectAllAction = null;
  /**
   * Created lazily by getAdapter. removeAdapter detaches only this exact instance, compared by
   * identity.
   */
  protected Adapter adapter = null;

  /**
   * Topology shown. With the no-argument constructor it stays null, and the adapter setup in build
   * and removeAllAdapters is skipped.
   */
  private SystemTopologyType model = null;

  /**
   * Scratch rectangle collecting the area affected by a connection adjustment.
   */
  private static final float[] impactedRect = new float[4];
  /**
   * Clusters in the order first met. A cluster's position in this list is its colour index,
   * wrapping by the palette length. The list is never cleared, so a cluster keeps its colour
   * across rebuilds of this diagram.
   */
  private ArrayList<CommunicationCluster> clustertypes = new ArrayList<CommunicationCluster>();

  /**
   * Number of ECU rows computed by the last build. algorithmVerticalStackingForPC uses it to push
   * channel slots 5 and up below all ECU rows.
   */
  protected int lineQuantityOfEcu = 0;

  public Class<? extends SwtResources> getSwtResourcesClass() {
    return MySwtResources.class;

  }

  public TopologyDiagram21(SystemTopologyType model) {
    this.model = model;
  }

  public TopologyDiagram21() {
  }

  /**
   * Group channel elements are matched by exact runtime class, not through the superclass rule, so
   * subclasses are not counted; the element itself is excluded from the result.
   */
  @Override
  protected List<Element> getSameTypeElements(Element element) {
    if (element instanceof MultiPhysicalChannelElement) {
      List<Element> result = new ArrayList<Element>();
      for (Element ele : getElements()) {
        if (ele.getClass().equals(element.getClass())) {
          if (!ele.equals(element)) {
            result.add(ele);
          }
        }
      }
      return result;
    } else {
      return super.getSameTypeElements(element);
    }
  }

  /**
   * Enables linked notes, which addAllNoteToDiagram relies on when it attaches notes to their
   * owner elements.
   */
  protected boolean isEnableLinkedNote() {
    return true;
  }

  public String getHeaderText() {

    return "";
  }

  /**
   * Collects the physical channels of every cluster, plus only those topology elements that are
   * ECU instances, and passes both lists to the list overload.
   */
  @Override
  public void build() {

    SystemTopologyType topology = (SystemTopologyType) getModel();

    // get all physical channel
    List<PhysicalChannel> channelList = getAllPhysicalChannel(topology);
    // get all ECUInstance
    List<ECUInstance> ecuList = new ArrayList<ECUInstance>();
    for (TopologyElement topo : topology.getTopologyElements()) {
      if (topo instanceof ECUInstance) {
        ecuList.add((ECUInstance) topo);
      }
    }
    build(channelList, ecuList);
  }

  /**
   * Order matters here: channels first, then ECUs, then repositioning, then connectors, then
   * notes, because each step looks up display elements added by the steps before it.
   */
  public void build(List<PhysicalChannel> channelList, List<ECUInstance> ecuList) {
    SystemTopologyType topology = (SystemTopologyType) getModel();

    // Per-build state is reset and existing display elements are dropped, so every element is
    // recreated from the model and the admin data.
    newelements.clear();
    usedSElements = new HashSet<SElement>();
    clearElements();

    //
    // Add the notification adapter to the model.
    //
    if (model != null) {
      // The topology and each enclosing package up the chain get the adapter. addAdapters skips
      // objects that already carry an adapter of this diagram's kind, so repeated builds do not
      // stack adapters.
      addAdapters(model);
      ARPackage arPackage = model.getARPackage();
      while (arPackage != null) {
        addAdapters(arPackage);
        arPackage = arPackage.getARPackage();
      }
    }

    // Default slot index for each ECU. It advances even for ECUs skipped for an empty name, so
    // their slot stays empty.
    int ecuInstanceIndex = 0;
    // number of ECU rows, six ECUs per row
    lineQuantityOfEcu = ecuList.size() / 6 + ((ecuList.size() % 6) >= 1 ? 1 : 0);

    // lineQuantityOfEcu must be set before channels are placed, because channel slots 5 and up sit
    // below the ECU rows. Example: 14 ECUs give 14 / 6 = 2 rows, plus 1 because 14 % 6 = 2, so 3
    // rows.
    addPhysicalChannelToDiagram(channelList);
    for (ECUInstance ecuins : ecuList) {
      addEcuinstanceToDiagram(ecuins, topology, ecuInstanceIndex++);
    }

    // Runs before any connector exists, so new connector polylines are routed from final box
    // rectangles.
    repositeNewElements(newelements);

    // Connectors need both the channel and the ECU display elements already present, since they
    // are found with findElement.
    for (ECUInstance ecuins : ecuList) {
      addComponentsRelatedToEcuinstance(ecuins, topology);
    }

    // Notes come last so they can attach to any box or connector element already added.
    addAllNoteToDiagram();

    // Stored admin objects not matched in this build belong to nothing shown now and are queued
    // for removal.
    List<SElement> unsusedObject = getAllSElements(SElement.class);
    unsusedObject.removeAll(usedSElements);

    addSElementsToRemove(unsusedObject);

    invalidateBounds();
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  protected void addAllNoteToDiagram() {
    // Every stored note becomes a display element and is marked used. A note with an owner model
    // is linked to the first Noteable element whose model description equals that owner, and is
    // not added to that element's list twice.
    for (SNote noteAdmin : getAllSElements(SNote.class)) {
      NoteElement noteDisplay = new NoteElement();
      ((HashSet) usedSElements).add(noteAdmin);
      noteDisplay.refreshDisplay(noteAdmin);
      addElement(noteDisplay);

      // Notes without an owner stay on the diagram but unlinked.
      if (noteDisplay.getOwnerModel() == null) {
        continue;
      }
      ABElement<?> dest = null;
      for (Element el : getElements()) {

        if (el instanceof ABElement<?> && el instanceof Noteable) {
          if (((ABElement<?>) el).getModelDescription().equals(noteDisplay.getOwnerModel())) {
            dest = (ABElement<?>) el;
            if (!(dest.getNoteElements().contains(noteDisplay))) {
              dest.getNoteElements().add(noteDisplay);
              noteDisplay.setConnectedElement((Noteable) dest);
            }
            break;
          }
        }
      }
    }

  }

  /**
   * Places each channel and attaches it to its cluster's group element, creating that group on the
   * cluster's first channel.
   */
  public void addPhysicalChannelToDiagram(List<PhysicalChannel> channelList) {
    int channelIndex = 0;
    // When admin data already exists, new channels start at the last index of the list rather than
    // slot 0, so they avoid the top slots of a saved layout. Example: a saved diagram with 4
    // channels starts new ones at slot 3, and repositeNewElements later moves any that still
    // overlap.
    if (getAllSElements(SElement.class).size() > 0) {
      channelIndex = channelList.size() - 1;
    }

    for (PhysicalChannel physicalChannel : channelList) {

      addAdapters(physicalChannel);
      // 1), add physical channel
      boolean isNewChannel = false;
      PhysicalChannelElement physicalChannelDisplay = new PhysicalChannelElement(physicalChannel);
      // Saved admin data for this channel is looked up. If found, its layout is restored and it is
      // marked used; otherwise the channel is queued for adding at its default slot and counted as
      // new.
      SElement physicalChannelAdmin = getSElement(SElement.class, physicalChannelDisplay);
      if (physicalChannelAdmin != null) {
        physicalChannelDisplay.refreshDisplay(physicalChannelAdmin);
        usedSElements.add(physicalChannelAdmin);
      } else {
        addElementToAdd(physicalChannelDisplay);
        physicalChannelDisplay.setRectangle(algorithmVerticalStackingForPC(channelIndex++));
        isNewChannel = true;

        newelements.add(physicalChannelDisplay);
      }

      // get channel type(color)
      CommunicationCluster cluster = physicalChannel.getCommunicationCluster();
      // Example colour index: with a palette of 8 colours, the cluster at list index 9 gets 9 % 8
      // = 1.
      addAdapters(cluster);

      if (!clustertypes.contains(cluster)) {
        clustertypes.add(cluster);
      }
      int index = clustertypes.indexOf(cluster);
      if (index > ConfigSetting21.PHC_COLOR_LIST.length - 1) {
        index = index % ConfigSetting21.PHC_COLOR_LIST.length;
      }
      // add multi channel
      MultiPhysicalChannelElement groupChannelDisplay = null;
      // One group element exists per cluster and is shared by all of its channels; findElement
      // returns it for every channel after the first.
      groupChannelDisplay = (MultiPhysicalChannelElement) findElement(MultiPhysicalChannelElement.class, cluster);
      if (groupChannelDisplay == null) {
        groupChannelDisplay = new MultiPhysicalChannelElement(cluster);
        SElement GroupChannelDisplayAdmin = getSElement(SElement.class, groupChannelDisplay);
        if (GroupChannelDisplayAdmin != null) {
          groupChannelDisplay.refreshDisplay(GroupChannelDisplayAdmin);
          usedSElements.add(GroupChannelDisplayAdmin);
        } else {
          addElementToAdd(groupChannelDisplay);
          // A new group takes a copy of the current channel's rectangle, starts hidden and uses
          // the cluster colour.
          float[] multiPos = { physicalChannelDisplay.getRectangle()[0], physicalChannelDisplay.getRectangle()[1],
              physicalChannelDisplay.getRectangle()[2], physicalChannelDisplay.getRectangle()[3] };
          groupChannelDisplay.setRectangle(multiPos);
          groupChannelDisplay.setVisible(false);
          groupChannelDisplay.setBgcolor(PreferenceValueUtils.eINSTANCE.getBkColor(PhysicalChannel.class, index));
        }

        addElement(groupChannelDisplay);
      }

      // A new channel joining a group that is already visible is hidden, so only the group shows
      // for that cluster.
      if (isNewChannel && groupChannelDisplay.isVisible()) {
        physicalChannelDisplay.setVisible(false);
      }

      // Channels restored from admin data keep their saved colour; only new ones get the cluster
      // colour.
      if (physicalChannelAdmin == null) {
        physicalChannelDisplay.setBgcolor(PreferenceValueUtils.eINSTANCE.getBkColor(PhysicalChannel.class, index));
      }

      // The link is kept in both directions, which showAll and formatProperties use to go from
      // channel to group and back.
      physicalChannelDisplay.setMultiPhysicalChannelElement(groupChannelDisplay);
      groupChannelDisplay.getPhysicalChannelElements().add(physicalChannelDisplay);
      addElement(physicalChannelDisplay);
    }
  }

  /**
   * Snaps the first end of the polyline to point on the element's border, with a margin of 20,
   * then repaints the affected area widened by 10 on each side for the handles. The static scratch
   * rectangle is reset before each use.
   */
  public void adjustStartOfConnection(float[] polyline, float[] point, BoxElement element, EditingContext context) {
    Geometry.setNullRectangle(impactedRect);

    Manhattan.adjustOneEnd(polyline, point, element.getRectangle(), 20f, true, impactedRect);

    // Invalidate an area that includes some room for the handles
    Geometry.expandRectangle(impactedRect, 10f, 10f);

    context.invalidateRectangle(impactedRect);
  }

  /**
   * Same as adjustStartOfConnection but for the last end of the polyline.
   */
  public void adjustEndOfConnection(float[] polyline, float[] point, BoxElement element, EditingContext context) {
    Geometry.setNullRectangle(impactedRect);

    Manhattan.adjustOneEnd(polyline, point, element.getRectangle(), 20f, false, impactedRect);

    // Invalidate an area that includes some room for the handles
    Geometry.expandRectangle(impactedRect, 10f, 10f);

    context.invalidateRectangle(impactedRect);
  }

  /**
   * For each connector attached to a moved box, only the end touching that box is moved. The
   * target end is the last point and the other end is point 0. That point is transformed,
   * re-snapped to the box, and the connector's port follows.
   */
  @SuppressWarnings("unchecked")
  public void adjustConnections(List<ConnectorElement> connectionsElements, float[] transformation, BoxElement boundElement,
      EditingContext context) {
    boolean start;
    float[] point;

    for (ConnectorElement connectorElement : connectionsElements) {
      Geometry.setNullRectangle(impactedRect);

      start = true;
      point = null;
      float[] polyline = connectorElement.getPolyline();
      if (connectorElement.getTarget().equals(boundElement)) {
        start = false;
        point = Polyline.getPoint(polyline, Polyline.numPoints(polyline) - 1);
      } else {
        point = Polyline.getPoint(polyline, 0);
      }

      Transformation.transform(transformation, point);

      connectorElement.setPolyline(Manhattan.adjustOneEnd(polyline, point, boundElement.getRectangle(), 20f, start, impactedRect));
      polyline = connectorElement.getPolyline();
      // The port always sits on the polyline's final point, and adding it to the touched elements
      // lets the editing context treat it as changed as well.
      connectorElement.getPortElement().setPoint(Polyline.getPoint(polyline, Polyline.numPoints(polyline) - 1));
      context.getTouchedElements().add(connectorElement.getPortElement());
      // Invalidate an area that includes some room for the handles
      Geometry.expandRectangle(impactedRect, 10f, 10f);

      context.invalidateRectangle(impactedRect);
    }
  }

  @Override
  public Identifiable getModel() {
    return model;
  }

  /**
   * Builds the context menu from the selection. Diagram-level entries appear only with nothing
   * selected, and the ECU-view subclass leaves out the creation entries.
   */
  @Override
  public List<Action> getActions(final EditingContext context) {

    List<Action> actions = super.getActions(context);

    // Add the actions

    if (context.getSelectedElements().isEmpty()) {
      if (!(this instanceof TopologyDiagramForEcu21)) {
        Action.Stub createEcuInstance = new Action.Stub("Create Ecu Instance", null, 3) {
          @Override
          public void run() {
            new SystemTopologyTypeTopologiesItem().createECUInstance(model);
          }
        };
        actions.add(createEcuInstance);
        Action.Stub sep = new Action.Stub("Sep") {
        };
        // Style 131 is what this code uses for separator entries, as in the later Action.Stub(131)
        // items.
        sep.setStyle(131);
        actions.add(sep);

        // communication cluster
        Action.Stub clusters = new Action.Stub("Communication Clusters") {

          // The submenu is rebuilt each time it is queried. Each entry calls the browser
          // category's creator with this diagram's topology.
          @Override
          public List<Action> getActions() {
            final ArrayList<Action> actions = new ArrayList<Action>();
            Action.Stub createCanCluster = new Action.Stub("Create CAN Bus", null, 3) {
              @Override
              public void run() {
                new SystemTopologyTypeCommunicationClustersCategory().createCANBus(model);
              }
            };
            actions.add(createCanCluster);
            Action.Stub createFlexrayCluster = new Action.Stub("Create Flexray Cluster", null, 3) {
              @Override
              public void run() {
                new SystemTopologyTypeCommunicationClustersCategory().createFLEXRAYCluster(model);
              }
            };
            actions.add(createFlexrayCluster);
            Action.Stub createLinCluster = new Action.Stub("Create LINSUB Bus", null, 3) {
              @Override
              public void run() {
                new SystemTopologyTypeCommunicationClustersCategory().createLINSUBBus(model);
              }
            };
            actions.add(createLinCluster);
            Action.Stub createCommunicationCluster = new Action.Stub("Create Unspecified Connection", null, 3) {
              @Override
              public void run() {
                new SystemTopologyTypeCommunicationClustersCategory().createUnspecifiedConnection(model);
              }
            };
            actions.add(createCommunicationCluster);
            return actions;
          }

          @Override
          public void run() {
          }
        };
        clusters.setStyle(67);
        actions.add(clusters);
        // HUB
        Action.Stub hub = new Action.Stub("Hubs", null, 67) {

          @Override
          public List<Action> getActions() {
            final ArrayList<Action> actions = new ArrayList<Action>();
            Action.Stub createCanCluster = new Action.Stub("Create Hub", null, 3) {
              @Override
              public void run() {
                new SystemTopologyTypeHubsCategory().createHub(model);
              }
            };
            actions.add(createCanCluster);
            return actions;
          }

          @Override
          public void run() {
          }
        };
        actions.add(hub);

        actions.add(new Action.Stub(131));
      }

      actions.addAll(getCreateNewNoteAction(context));

      // Show all
      Action.Stub showAll = new Action.Stub("Show All", null, 3) {
        @Override
        public void run() {
          showAll(context);
        }
      };
      actions.add(showAll);


      Action.Stub hideUnconnectedElements = new Action.Stub("Hide All unconnected elements", null, 3) {
        @Override
        public void run() {
          hideUnconnectedElements(context);
        }
      };
      actions.add(hideUnconnectedElements);


      actions.add(getSelectAllAction(context));
    }

    // Fit-to-selection comes from the controller, so it is offered only when the context is a
    // TopologyDiagramController.
    if (context instanceof TopologyDiagramController) {
      final TopologyDiagramController autosarDiagramController = (TopologyDiagramController) context;

      actions.add(autosarDiagramController.getFitToSelectionAction());
    }
    // The label follows the selection. run reroutes a selected connector itself, the connectors of
    // a selected channel or ECU, or every visible connector when nothing is selected; other
    // selected kinds are ignored.
    Action rerouteAction = new Action.Stub("Re route connection", null, 7) {

      @Override
      public String getLabel() {
        StringBuilder label = new StringBuilder();
        label.append("Re route ");
        if (context.getSelectedElements().isEmpty()) {
          label.append("all connections");
        } else if (context.getSelectedElements().size() == 1 && context.getSelectedElements().get(0) instanceof ConnectorElement) {
          label.append("selected connection");
        } else {
          label.append("related connections");
        }

        return label.toString();
      }

      @Override
      public Image getImage() {
        return context.getResources().getImage("/icons/full/etool16/reroute.gif");
      }

      @Override
      public void run() {
        if (!context.getSelectedElements().isEmpty()) {
          for (Element element : context.getSelectedElements()) {
            if (element instanceof ConnectorElement) {
              ConnectorElement connectorElement = (ConnectorElement) element;
              connectorElement.rerouteConnection(context.getDiagram());
            } else if (element instanceof PhysicalChannelElement) {
              rerouteConnections(((PhysicalChannelElement) element).getConnectionsElements(), context.getDiagram());
            } else if (element instanceof EcuInstanceElement) {
              rerouteEcuInstanceElement((EcuInstanceElement) element, context.getDiagram());
            }
          }
        } else {
          rerouteAllconnection(context.getDiagram());
        }
      }
    };
    // Offered in every case except when the single selected element is a port or a note.
    if (context.getSelectedElements().size() > 1 || context.getSelectedElements().isEmpty()
        || !(context.getSelectedElements().get(0) instanceof PortElement || context.getSelectedElements().get(0) instanceof NoteElement)) {
      actions.add(rerouteAction);
    }

    // The ECU-view subclass points to the mapping view, and other diagrams to the system view.
    String selectInBrowserViewActionName = this instanceof TopologyDiagramForEcu21 ? "Select in Mapping View" : "Select in System View";
    final String browserViewID = this instanceof TopologyDiagramForEcu21 ? "com.calveria.ab.aat.project.ui.mapping.logical"
        : "com.calveria.ab.aat.project.ui.system.logical";
    Action selectInBrowserView = new Action.Stub(selectInBrowserViewActionName, null, 3) {
      @Override
      public void run() {

        // The first selected element's model is shown, or the topology itself when nothing is
        // selected.
        ArrayList<EObject> arrayList = new ArrayList<EObject>();
        if (!context.getSelectedElements().isEmpty()) {
          Element element = context.getSelectedElements().get(0);
          arrayList.add((EObject) element.getModel());
        } else {
          arrayList.add(TopologyDiagram21.this.getModel());
        }
        ExtendedPlatformUI.showObjectsInView(arrayList, browserViewID);
      }
    };
    // Offered for a single selected channel or ECU, or for an empty selection.
    if (context.getSelectedElements().size() == 1) {
      if (context.getSelectedElements().get(0) instanceof PhysicalChannelElement
          || context.getSelectedElements().get(0) instanceof EcuInstanceElement) {
        actions.add(selectInBrowserView);
      }
    } else if (context.getSelectedElements().isEmpty()) {
      actions.add(selectInBrowserView);
    }
    // Clipboard and delete entries appear only when the diagram is embedded in an editor.
    if (context.getEmbeddingEditor() != null) {
      actions.add(new Action.Stub(131));
      actions.add(getDiagramCutAction(context));
      actions.add(getDiagramCopyAction(context));
      actions.add(getDiagramPasteAction(context));
      actions.add(getDeleteAction(context));
    }

    addExportAndPrintingActions(actions, context);

    // Separator only if at least one selected element supports the "hide" operation
    if (hasSelectedElementSupportHide(context.getSelectedElements())) {
      actions.add(new Action.Stub(131));
    }

    // Format Properties
    actions.add(getFormatPropertiesAction(context));

    // Reset Properties
    actions.add(getResetPropertiesAction(context));

    actions.add(getHideAction(context));

    return actions;
  }

  /**
   * Ports never move along with a dragged selection; their position is set from the connector's
   * last point in adjustConnections.
   */
  protected boolean canMoveElementWith(Element anElement, Element clickedElement, EditingContext context) {
    if (anElement instanceof PortElement) {
      return false;
    }
    return true;
  }

  private void rerouteEcuInstanceElement(EcuInstanceElement ecuInstanceElement, Diagram diagram) {
    rerouteConnections(ecuInstanceElement.getConnectionsElements(), diagram);
  }

  /**
   * Makes each hidden element visible again by kind. ECUs are shown directly. A channel is shown
   * itself, or through its group when the group is repacked. Notes show their group-related items.
   */
  protected void showAll(EditingContext context) {
    getElements();

    for (Element element : this.getElements()) {
      if (element instanceof ABElement<?>) {
        ABElement<?> myElement = (ABElement<?>) element;
        if (!myElement.isVisible()) {
          if (element instanceof EcuInstanceElement) {
            ((EcuInstanceElement) element).setVisible(context.getDiagram());
            addElementToUpdate(myElement);
          } else if (element instanceof PhysicalChannelElement) {

            // Group elements reach this branch too and are skipped; they are shown only through a
            // member channel whose group is repacked.
            if (element instanceof MultiPhysicalChannelElement) {
              continue;
            }
            PhysicalChannelElement physicalChannelElement = (PhysicalChannelElement) element;
            if (!physicalChannelElement.getMultiPhysicalChannelElement().isRepack()) {
              physicalChannelElement.setVisible(context.getDiagram());
            } else {
              physicalChannelElement.getMultiPhysicalChannelElement().setVisible(context.getDiagram());
            }

          } else if (element instanceof NoteElement) {
            ((NoteElement) element).setVisibleOfGroupRelatedItems(context, true);
          }
        }
      }
    }
  }

  /**
   * Hides visible ECUs and channels whose connection list is empty. ECUs use setVisible(false)
   * plus an update request, and channels use setInvisible with the diagram.
   */
  protected void hideUnconnectedElements(EditingContext context) {
    for (Element element : this.getElements()) {
      if (element instanceof ABElement<?>) {
        ABElement<?> myElement = (ABElement<?>) element;
        if (myElement.isVisible()) {
          if (element instanceof EcuInstanceElement) {
            if (((EcuInstanceElement) element).getConnectionsElements().isEmpty()) {
              ((EcuInstanceElement) element).setVisible(false);
              addElementToUpdate(myElement);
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

  /**
   * Computes the default rectangle of an ECU, six ECUs per row below the physical channels.
   * 
   * @param i is ecu index of all ecus
   */
  public float[] algorithmHorizontalStackingForEcu(int i) {

    // Example for i = 8: column 8 % 6 = 2, row 8 / 6 = 1. Row 1 is odd, so x starts at 140, and
    // with an ECU width of 100, x0 = 140 + (100 + 165) * 2 = 670.
    int index = i % 6;
    // line index
    int lineindex = i / 6;
    int ecuxTemp = 40;
    // Odd rows start 100 further right, so alternate rows are staggered.
    if (lineindex % 2 == 1) {
      ecuxTemp += 100;
    }
    int ecuWidth = PreferenceValueUtils.eINSTANCE.getFirstDirectionSize(ECUInstance.class);
    int ecuHeight = PreferenceValueUtils.eINSTANCE.getSecondDirectionSize(ECUInstance.class);
    int x0 = ecuxTemp + (ecuWidth + 165) * index;
    int phcDistance = PreferenceValueUtils.eINSTANCE.getTitleHeight(PhysicalChannel.class);
    if (phcDistance < 30) {
      phcDistance = 30;
    }
    int ecuDistanceY = phcDistance;
    // ECU rows start below five channel slots, at 40 + (channel height + gap) * 5. These are the
    // same five slots algorithmVerticalStackingForPC uses above the ECUs.
    int ecuFirstLine = 40 + (PreferenceValueUtils.eINSTANCE.getSecondDirectionSize(PhysicalChannel.class) + phcDistance) * 5;
    int y0 = ecuFirstLine + (ecuDistanceY + ecuHeight) * lineindex;
    return new float[] { x0, y0, x0 + ecuWidth, y0 + ecuHeight };
  }

  /**
   * Slots 0 to 4 stack at the top; slots 5 and up go below all ECU rows. Example with gap 30,
   * channel height 20, ECU height 60 and 3 ECU rows: slot 5 is at y = 40 + 3 * 90 + 50 * 5 = 560,
   * past the last row ending at 530.
   */
  public float[] algorithmVerticalStackingForPC(int i) {
    int x0 = 40, y0;
    // get Second Direction Size ,First Direction Size
    int phcHeight = PreferenceValueUtils.eINSTANCE.getSecondDirectionSize(PhysicalChannel.class);
    int phcWidth = PreferenceValueUtils.eINSTANCE.getFirstDirectionSize(PhysicalChannel.class);
    int phcDistance = PreferenceValueUtils.eINSTANCE.getTitleHeight(PhysicalChannel.class);
    // The gap between stacked boxes is at least 30, even when the title height is smaller.
    if (phcDistance < 30) {
      phcDistance = 30;
    }
    float[] pcRect;
    if (i < 5) {
      y0 = 40 + (phcDistance + phcHeight) * i;
      pcRect = new float[] { x0, y0, x0 + phcWidth, y0 + phcHeight };
    } else {
      int ecuHeight = PreferenceValueUtils.eINSTANCE.getSecondDirectionSize(ECUInstance.class);
      y0 = 40 + lineQuantityOfEcu * (ecuHeight + phcDistance) + (phcDistance + phcHeight) * i;
      pcRect = new float[] { x0, y0, x0 + phcWidth, y0 + phcHeight };
    }
    return pcRect;
  }

  /**
   * Uses the topology's short name as the title.
   */
  public String getDiagramTitle() {
    String title;
    title = getModel().getShortName();
    return title;
  }

  @Override
  public void move(int step, EditingContext context) {
    super.move(step, context);
  }

  /**
   * Must run before the diagram is used. It loads the saved layout from the "topology.diagram"
   * extension: a missing entry gives a new empty SDiagram, and a stored object of another type is
   * reported, removed and replaced. It then builds, and writes the layout back inside a read-write
   * block because synchroniseAdminData changes the model.
   */
  public void init() {
    Object obj = getModel().getExtensions().get("topology.diagram");
    if (obj == null) {
      savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
    } else if (obj instanceof SDiagram) {
      savedDiagram = (SDiagram) obj;
    } else {
      DialogToolkit dialogToolkit = new DialogToolkit() {
      };
      dialogToolkit.info("Your diagram seems out-up-date, we don't support it anymore.\nPlease try our new diagram.");
      getModel().getExtensions().remove("topology.diagram");
      savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
    }
    build();

    new CodeBlock.ReturnVoid(getModel()) {

      @Override
      public void block() {
        synchroniseAdminData();
      }
    }.execRW("");
  }

  /**
   * Built once and cached, so later calls return the action bound to the first context.
   */
  public Action getSelectAllAction(final EditingContext context) {
    if (selectAllAction == null) {
      selectAllAction = new Action.Stub("Select all", null, 3) {
        @Override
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
   * Computes a default route between an ECU and a bus. refIndex is the axis along the bus: 0 for a
   * horizontal bus, 1 for a vertical one. connectorIndex starts at 1 from the caller. Up to 3
   * connectors are spread along the near edge at width / (n + 1) * k; for ECU x 100 to 200 and n =
   * 2, that gives about 133.3 and 166.7.
   */
  public float[] buildPolyline(int connectorsize, int connectorIndex, EcuInstanceElement ecuInst, PhysicalChannelElement bus) {
    float[] busPoint = new float[2];
    float[] ecuPoint = new float[2];
    int refIndex = 0;
    if (!bus.isHorizontal()) {
      refIndex = 1;
    }
    // With more than 3 connectors, indices 1 to 3 sit at quarter points of the near edge and the
    // rest on the far edge. Example: with 5 connectors and width 100, k = 4 sits at 100 / 3 * 1 +
    // 100, about 133.3, on the bottom edge.
    if (connectorsize > 3) {
      if (connectorIndex < 4) {
        ecuPoint[refIndex] = (ecuInst.getRectangle()[refIndex + 2] - ecuInst.getRectangle()[refIndex]) / 4 * connectorIndex
            + ecuInst.getRectangle()[refIndex];
        ecuPoint[1 - refIndex] = ecuInst.getRectangle()[1 - refIndex];
      } else {
        ecuPoint[refIndex] = (ecuInst.getRectangle()[refIndex + 2] - ecuInst.getRectangle()[refIndex]) / (connectorsize - 3 + 1)
            * (connectorIndex - 3) + ecuInst.getRectangle()[refIndex];
        ecuPoint[1 - refIndex] = ecuInst.getRectangle()[3 - refIndex];
      }
    } else {
      ecuPoint[refIndex] = (ecuInst.getRectangle()[refIndex + 2] - ecuInst.getRectangle()[refIndex]) / (connectorsize + 1)
          * connectorIndex + ecuInst.getRectangle()[refIndex];
      ecuPoint[1 - refIndex] = ecuInst.getRectangle()[1 - refIndex];
    }
    int direction = Geometry.positionOfPointRelativeToRectangle(ecuPoint, bus.getRectangle());
    // Depending on where the ECU point lies relative to the bus, one pair of sides is chosen. For
    // 6, the route runs from the ECU bottom to the bus top, and for 2 from the ECU top to the bus
    // bottom. For 4, it runs from the ECU right edge to the bus's top-left corner, and otherwise
    // from the ECU left edge to the bus's top-right corner.
    if (direction == 6) {
      ecuPoint[1] = ecuInst.getRectangle()[3];
      busPoint[0] = ecuPoint[0];
      busPoint[1] = bus.getRectangle()[1];
    } else if (direction == 2) {
      ecuPoint[1] = ecuInst.getRectangle()[1];
      busPoint[0] = ecuPoint[0];
      busPoint[1] = bus.getRectangle()[3];
    } else if (direction == 4) {
      ecuPoint[0] = ecuInst.getRectangle()[2];
      busPoint[1] = bus.getRectangle()[1];
      busPoint[0] = bus.getRectangle()[0];
    } else {
      ecuPoint[0] = ecuInst.getRectangle()[0];
      busPoint[1] = bus.getRectangle()[1];
      busPoint[0] = bus.getRectangle()[2];
    }
    // A bus point outside the bus along its axis is moved to the bus centre. Example: bus x 40 to
    // 400 and point x 670 give (400 + 40) / 2 = 220.
    if (busPoint[refIndex] > bus.getRectangle()[refIndex + 2] || busPoint[refIndex] < bus.getRectangle()[refIndex]) {
      busPoint[refIndex] = (bus.getRectangle()[refIndex + 2] + bus.getRectangle()[refIndex]) / 2;
    }
    float[] polyline = Manhattan.routeFor2Rects(busPoint, bus.getRectangle(), 15f, ecuPoint, ecuInst.getRectangle(), 15f);
    return polyline;
  }

  /**
   * Channels come in cluster order, then channel order within each cluster. This order sets
   * default slots and first-seen colour order.
   */
  protected List<PhysicalChannel> getAllPhysicalChannel(SystemTopologyType topology) {
    List<PhysicalChannel> channelList = new ArrayList<PhysicalChannel>();
    for (CommunicationCluster cluster : topology.getCommunicationClusters()) {
      channelList.addAll(cluster.getPhysicalChannels());
    }
    return channelList;
  }

  /**
   * An ECU with an empty short name gets no adapter and no element, so
   * addComponentsRelatedToEcuinstance later finds nothing and returns for it.
   */
  protected void addEcuinstanceToDiagram(ECUInstance ecuins, SystemTopologyType topology, int ecuInstanceIndex) {
    // 2) add ECUInstance
    if (ecuins.getShortName().equals("")) {
      return;
    }
    addAdapters(ecuins);
    EcuInstanceElement ecuInstanceDisplay = new EcuInstanceElement(ecuins);
    SElement ecuInstanceAdmin = getSElement(SElement.class, ecuInstanceDisplay);
    if (ecuInstanceAdmin != null) {
      ecuInstanceDisplay.refreshDisplay(ecuInstanceAdmin);
      usedSElements.add(ecuInstanceAdmin);
    } else {
      addElementToAdd(ecuInstanceDisplay);
      ecuInstanceDisplay.setRectangle(algorithmHorizontalStackingForEcu(ecuInstanceIndex));
      newelements.add(ecuInstanceDisplay);
    }
    addElement(ecuInstanceDisplay);

  }

  @SuppressWarnings("unchecked")
  protected void addComponentsRelatedToEcuinstance(ECUInstance ecuins, SystemTopologyType topology) {
    boolean needReroute = false;

    // Finds the ECU's display element; an ECU skipped for an empty name, or otherwise without an
    // element, gets no connectors.
    EcuInstanceElement dest = (EcuInstanceElement) findElement(EcuInstanceElement.class, ecuins, null);
    if (dest == null) {
      return;
    }

    // The ECU's connector count sets how default connector ends are spread along its edges in
    // buildPolyline.
    int connectorsize = ecuins.getConnectors().size();
    int connectorIndex = 0;
    for (CommunicationCluster cluster : topology.getCommunicationClusters()) {
      // add all channel types
      for (PhysicalChannel channel : cluster.getPhysicalChannels()) {
        // Each segment yields at most one connector element for this ECU: the first matching
        // connector in the segment's list, after which the inner loop stops.
        for (PhysicalMediumSegment seg : channel.getPhysicalSegments()) {
          boolean isBreak = false;
          for (Connector connector : seg.getConnectedEcus()) {
            if (connector.getECUInstance() == ecuins) {
              // Counted before use, so the first connector gets index 1. Matches whose channel has
              // no display element still advance the count, which leaves their spot on the ECU
              // edge empty.
              connectorIndex++;
              PhysicalChannelElement src = (PhysicalChannelElement) findElement(PhysicalChannelElement.class, channel, null);
              if (src == null) {
                continue;
              }

              ConnectorElement connectorDisplay = new ConnectorElement(ecuins, channel, seg, src, dest);
              src.getConnectionsElements().add(connectorDisplay);
              dest.getConnectionsElements().add(connectorDisplay);
              // A saved route is restored and marked used. Otherwise a default route is built and
              // the whole ECU is flagged for rerouting.
              SConnector connectorAdmin = (SConnector) getSElement(SConnector.class, connectorDisplay);
              if (connectorAdmin != null) {
                connectorDisplay.refreshDisplay(connectorAdmin);
                usedSElements.add(connectorAdmin);

              } else {
                addElementToAdd(connectorDisplay);
                connectorDisplay.setPolyline(buildPolyline(connectorsize, connectorIndex, dest, src));

                needReroute = true;
              }
              // The port is named from the ECU and channel short names and placed at the
              // connector's last point.
              PortElement portel = new PortElement(ecuins.getShortName() + channel.getShortName(), connectorDisplay,
                  Polyline.getPoint(connectorDisplay.getPolyline(), Polyline.numPoints(connectorDisplay.getPolyline()) - 1));
              connectorDisplay.setPortElement(portel);
              // A connector and its port are hidden whenever either end is hidden.
              if (!src.isVisible() || !dest.isVisible()) {
                connectorDisplay.setVisible(false);
                connectorDisplay.getPortElement().setVisible(false);
              }
              addElement(connectorDisplay);
              addElement(connectorDisplay.getPortElement());
              // One group connector exists per cluster and ECU pair, running from the cluster's
              // group element to the ECU. It is created with the first connector of that cluster
              // for this ECU and reuses that connector's index for its default route; later
              // connectors only join its list.
              if (findElement(MultiConnectorElement.class, cluster, ecuins) == null) {
                MultiPhysicalChannelElement source = (MultiPhysicalChannelElement) findElement(MultiPhysicalChannelElement.class,
                    cluster);
                MultiConnectorElement multiConnectorDisplay = new MultiConnectorElement(cluster, ecuins, source, dest);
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
                PortElement portelForMulti = new PortElement(cluster.getShortName() + ecuins.getShortName(),
                    multiConnectorDisplay,
                    Polyline.getPoint(multiConnectorDisplay.getPolyline(), Polyline.numPoints(multiConnectorDisplay.getPolyline()) - 1));
                multiConnectorDisplay.setPortElement(portelForMulti);
                if (!source.isVisible() || !dest.isVisible()) {
                  multiConnectorDisplay.setVisible(false);
                  multiConnectorDisplay.getPortElement().setVisible(false);
                }
                addElement(multiConnectorDisplay);
                addElement(multiConnectorDisplay.getPortElement());
                if (!multiConnectorDisplay.getConnectorElements().contains(connectorDisplay)) {
                  multiConnectorDisplay.getConnectorElements().add(connectorDisplay);
                }
              } else {
                MultiConnectorElement mce = (MultiConnectorElement) findElement(MultiConnectorElement.class, cluster, ecuins);
                if (!mce.getConnectorElements().contains(connectorDisplay)) {
                  mce.getConnectorElements().add(connectorDisplay);
                }

              }
              isBreak = true;
              break;
            }
            if (isBreak) {
              break;
            }
          }
        }
      }
    }
    // After any new connector, every visible connection of this ECU is rerouted once, restored
    // ones included.
    if (needReroute) {
      rerouteEcuInstanceElement(dest, this);
    }

  }

  /**
   * Stores the layout in the model's "topology.diagram" extension when it is not there yet, then
   * lets the superclass synchronise the admin data.
   */
  @Override
  public void synchroniseAdminData() {
    if (getModel().getExtensions().get("topology.diagram") == null) {
      getModel().getExtensions().put("topology.diagram", savedDiagram);
    }
    super.synchroniseAdminData();
  }

  /**
   * Only visible connectors are rerouted; hidden ones keep their polyline.
   */
  public void rerouteAllconnection(Diagram diagram) {
    for (Element element : diagram.getElements()) {
      if (element instanceof ConnectorElement) {
        if (((ConnectorElement) element).isVisible()) {
          ConnectorElement connectorElement = (ConnectorElement) element;
          connectorElement.rerouteConnection(diagram);
        }
      }
    }
  }

  public void rerouteConnections(List<ConnectorElement> elements, Diagram diagram) {
    for (Element element : elements) {
      if (((ConnectorElement) element).isVisible()) {
        ConnectorElement connectorElement = (ConnectorElement) element;
        connectorElement.rerouteConnection(diagram);
      }
    }
  }

  /**
   * One DiagramAdapter per diagram instance, created on first use and shared by every model object
   * this diagram watches.
   */
  protected Adapter getAdapter() {
    if (adapter == null) {
      adapter = new DiagramAdapter(this);
    }
    return adapter;
  }

  /**
   * Null objects are ignored. The ECU-view subclass looks for a mini-diagram adapter, and other
   * diagrams look for a DiagramAdapter that is not a mini-diagram one. This diagram's adapter is
   * attached only when no adapter of that kind is present, including one from another diagram.
   */
  protected void addAdapters(EObject obj) {
    if (obj == null) {
      return;
    }
    boolean find = false;
    for (Adapter adapter : obj.eAdapters()) {
      if (this instanceof TopologyDiagramForEcu21) {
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
   * Removes every occurrence of this diagram's adapter by identity; i-- after a removal keeps the
   * shifted next entry from being skipped.
   */
  protected void removeAdapter(EObject eobject) {
    for (int i = 0; i < eobject.eAdapters().size(); i++) {
      if (eobject.eAdapters().get(i) == adapter) {
        eobject.eAdapters().remove(i);
        i--;
      }
    }
  }

  /**
   * Detaches from the same objects build attaches to: the topology, its enclosing packages, each
   * channel and its cluster, and each ECU.
   */
  public void removeAllAdapters() {
    if (model != null) {
      removeAdapter(model);
      ARPackage arPackage = model.getARPackage();
      while (arPackage != null) {
        removeAdapter(arPackage);
        arPackage = arPackage.getARPackage();
      }
    }

    SystemTopologyType topology = (SystemTopologyType) getModel();
    // get all physical channel
    List<PhysicalChannel> channelList = getAllPhysicalChannel(topology);
    // get all ECUInstance
    List<ECUInstance> ecuList = new ArrayList<ECUInstance>();
    for (TopologyElement topo : topology.getTopologyElements()) {
      if (topo instanceof ECUInstance) {
        ecuList.add((ECUInstance) topo);
      }
    }
    for (PhysicalChannel physical : channelList) {
      removeAdapter(physical);
      CommunicationCluster cluster = physical.getCommunicationCluster();
      removeAdapter(cluster);
    }
    for (ECUInstance ecu : ecuList) {
      removeAdapter(ecu);
    }

  }

  /**
   * Selects a copy of the element list with hidden elements removed, stepping i back after each
   * removal. The selection is applied only when the context is a DiagramController.
   */
  protected void selectAllElements(EditingContext context) {
    List<Element> elements = context.getDiagram().getElements();
    if (elements.isEmpty()) {
      return;
    }
    ArrayList<Element> list = new ArrayList<Element>(elements);
    // keep only visible elements
    for (int i = 0; i < list.size(); i++) {
      if (!((ABElement<?>) list.get(i)).isVisible()) {
        list.remove(i);
        i--;
      }
    }
    if (context instanceof DiagramController) {
      DiagramController controller = (DiagramController) context;

      controller.setSelectedElements(list);
      controller.updateSelectionFeedback();
      controller.invalidate(null);
    }
  }

  /**
   * A new channel or ECU whose centre falls inside another visible element of the same kind is
   * moved to the first free default slot. Example: with slots 0 and 1 taken, the loop tries 0,
   * then 1, then settles on 2. Boxes already placed, including earlier entries of this list, count
   * as occupied.
   */
  protected void repositeNewElements(List<Element> elements) {

    float[] rect = null;
    for (Element newel : elements) {
      if (newel instanceof PhysicalChannelElement) {
        if (isOverlapedElement(newel, ((PhysicalChannelElement) newel).getRectangle(), PhysicalChannelElement.class)) {
          int i = -1;
          do {
            i++;
            rect = algorithmVerticalStackingForPC(i);
          } while (isOverlapedElement(newel, rect, PhysicalChannelElement.class));
          ((PhysicalChannelElement) newel).setRectangle(algorithmVerticalStackingForPC(i));
        }
      }
      if (newel instanceof EcuInstanceElement) {
        if (isOverlapedElement(newel, ((EcuInstanceElement) newel).getRectangle(), EcuInstanceElement.class)) {
          int i = -1;
          do {
            i++;
            rect = algorithmHorizontalStackingForEcu(i);
          } while (isOverlapedElement(newel, rect, EcuInstanceElement.class));
          ((EcuInstanceElement) newel).setRectangle(algorithmHorizontalStackingForEcu(i));
        }
      }
    }
  }

  /**
   * Checks whether the centre of rectangle lies inside any other visible element of the given
   * type, edges included. Example: the rectangle 40, 40, 240, 60 has centre 140, 50.
   */
  boolean isOverlapedElement(Element element, float[] rectangle, Class<? extends BoxElement> type) {
    float[] centrePoint = { rectangle[0] + (rectangle[2] - rectangle[0]) / 2, rectangle[1] + (rectangle[3] - rectangle[1]) / 2 };
    boolean result = false;
    for (Element el : getElements()) {
      if (type.isInstance(el) && el != element && ((ABElement<?>) el).isVisible()) {
        float[] rect = ((BoxElement) el).getRectangle();
        if (centrePoint[0] >= rect[0] && centrePoint[0] <= rect[2] && centrePoint[1] >= rect[1] && centrePoint[1] <= rect[3]) {
          return true;
        }
      }
    }
    return result;
  }

  /**
   * The old selection is copied before visibility changes, so the controller gets both the old and
   * the current selection.
   */
  protected void setVisible(EditingContext context, boolean visibility) {
    List<Element> oldSelectedElements = new ArrayList<Element>(context.getSelectedElements());

    for (int i = 0; i < context.getSelectedElements().size(); i++) {
      ABElement<?> element = (ABElement<?>) context.getSelectedElements().get(i);

      element.setVisibleOfGroupRelatedItems(context, visibility);
    }
    if (context instanceof TopologyDiagramController) {
      TopologyDiagramController contextC = (TopologyDiagramController) context;
      contextC.updateSelectionChange(oldSelectedElements, context.getSelectedElements());
    }
  }

  @Override
  public Element findEquivalentElement(Element element) {
    Element equivalentElement = super.findEquivalentElement(element);
    if (equivalentElement != null && equivalentElement instanceof ABElement<?>) {
      if (!((ABElement<?>) equivalentElement).isVisible()) {
        // hidden equivalents are treated as absent
        return null;
      }
    }
    return equivalentElement;
  }

  /**
   * A group channel element is added hidden, gets its model and position, has its connections
   * rerouted and is queued for adding. Every other element goes through the superclass.
   */
  @Override
  protected void addElementToDiagram(ABElement<?> element, EObject eObject, float[] newPos) {
    if (element instanceof MultiPhysicalChannelElement) {
      MultiPhysicalChannelElement mpce = (MultiPhysicalChannelElement) element;
      mpce.setVisible(false);
      mpce.setModel(eObject);
      Utils.setPosition(mpce, newPos);
      rerouteConnections(mpce.getConnectionsElements(), this);
      addElementToAdd(element);

    } else {
      super.addElementToDiagram(element, eObject, newPos);
    }
  }

  /**
   * Opens the properties dialog and applies its values only when open returns 0.
   */
  protected void formatProperties(EditingContext context) {
    PropertiesDialog pd = new PropertiesDialog(context.getControl().getShell(), context);

    int result = pd.open();

    if (result == 0) {
      FontData newFontData = pd.getFontData();
      List<Element> elements = new ArrayList<Element>(context.getSelectedElements());
      // With apply-for-all, a selected group adds its channels, and a selected channel adds its
      // group and sibling channels but not itself, since it is already in the list. Other elements
      // add same-type elements from getSameTypeElements.
      if (pd.isApplyForAll()) {
        // find same type elements
        Set<Element> involvedElements = new HashSet<Element>();
        for (Element ele : elements) {
          if (ele instanceof MultiPhysicalChannelElement) {
            involvedElements.addAll(((MultiPhysicalChannelElement) ele).getPhysicalChannelElements());
          } else if (ele instanceof PhysicalChannelElement) {
            MultiPhysicalChannelElement mpce = ((PhysicalChannelElement) ele).getMultiPhysicalChannelElement();
            involvedElements.add(mpce);
            involvedElements.addAll(mpce.getPhysicalChannelElements());
            involvedElements.remove(ele);
          } else {
            involvedElements.addAll(getSameTypeElements(ele));
          }
        }
        elements.addAll(involvedElements);
      }
      for (Element element : elements) {

        ABElement<?> ele = (ABElement<?>) element;
        // Elements without properties are skipped. Font and text colour are set only when the
        // dialog gives one, while background, underline and strikeout are always overwritten.
        if (ele.getProperties() != null) {

          // Apply Font Data
          if (newFontData != null) {
            ele.getProperties().setFontData(newFontData);
          }

          // Apply Text Color
          if (pd.getTextColor() != null) {
            ele.getProperties().setTextColor(pd.getTextColor());
          }

          // Apply Background Color
          ele.getProperties().setBkColor(pd.getBkColor());

          // Apply Line Underline
          ele.getProperties().setUnderline(pd.isUnderline());

          // Apply Line Strikeout
          ele.getProperties().setStrikeout(pd.isStrikeout());

          addElementToUpdate(ele);
          context.invalidate(ele);

        }

      }

    }

    // The dialog is disposed whatever open returned.
    pd.dispose();
  }
}
