/*
 * Builds, lays out and edits a diagram of the software component types and port interfaces of the
 * project that holds an AUTOSAR package. init loads the saved SDiagram layout from the package's
 * extension map and calls build. build turns each model object into a display element and looks up
 * its saved SElement: a match restores the saved geometry and goes into usedSElements, while an
 * element with no match is queued as new and placed by reposition. At the end, saved SElements not
 * marked as used are queued for removal. The context-menu actions, delete, paste and drop
 * handling, and the connector-adjusting helpers all work on the same shared state: usedSElements,
 * savedDiagram and the static impactedRect buffer.
 */
package com.calveria.autosar.diagram.swcomponent30.editors;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.communication.PPortComSpec;
import autosar3x.swcomponent.communication.RPortComSpec;
import autosar3x.swcomponent.components.AtomicSoftwareComponentType;
import autosar3x.swcomponent.components.CalprmComponentType;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.measurementandcalibration.characteristic.CalprmElementPrototype;
import autosar3x.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar3x.swcomponent.portinterface.ApplicationError;
import autosar3x.swcomponent.portinterface.ClientServerInterface;
import autosar3x.swcomponent.portinterface.DataElementPrototype;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar3x.swcomponent.portinterface.OperationPrototype;
import autosar3x.swcomponent.portinterface.PortInterface;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.AtomicSoftwareComponentType_ExtendedApi;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.emf.copypaste.CopyPasteInterface;
import com.calveria.autosar.diagram.emf.copypaste.PasteAction;
import com.calveria.autosar.diagram.emf.copypaste.TransferedData;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SNote;
import com.calveria.autosar.diagram.emf.diagram.util.PropertiesDialog;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.swcomponent30.elements.ComponentTypeElement;
import com.calveria.autosar.diagram.swcomponent30.elements.ConnectorElement;
import com.calveria.autosar.diagram.swcomponent30.elements.InternalBehaviorElement;
import com.calveria.autosar.diagram.swcomponent30.elements.PortInterfaceElement;
import com.calveria.autosar.diagram.swcomponent30.elements.PortPrototypeContentElement;
import com.calveria.autosar.diagram.swcomponent30.elements.PortPrototypeElement;
import com.calveria.autosar.diagram.swcomponent30.elements.SubElement;
import com.calveria.autosar.diagram.swcomponent30.elements.TextElement;
import com.calveria.autosar.diagram.swcomponent30.preferences.PreferenceMessages;
import com.calveria.autosar.diagram.swcomponent30.utils.ContainerElement;
import com.calveria.autosar.diagram.swcomponent30.utils.DiagramAdapter;
import com.calveria.autosar.diagram.swcomponent30.utils.DiagramAdapterForOneSWC;
import com.calveria.autosar.diagram.swcomponent30.utils.DiagramUtils;
import com.calveria.autosar.diagram.swcomponent30.utils.MySwtResources;
import com.calveria.autosar.diagram.swcomponent30.utils.PreferenceValueUtils;
import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.artop.ecl.emf.util.CodeBlock;
import org.artop.ecl.platform.ui.util.ExtendedPlatformUI;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.WorkbenchMessages;

/**
 * Several methods test whether this is a ComponentTypeDiagram30ForOneSWC and then change
 * behaviour: a narrower left margin, a different adapter class, no Hide action, no reporting of
 * hidden elements, and drops of port detail elements routed to the single component element.
 */
public class ComponentTypeDiagram30 extends ABDiagram {

	/** ARPackage instance */
	private ARPackage model = null;

	/**
	 * Taken from the workspace file of the package's resource in the ARPackage constructor, so the
	 * diagram covers the whole project that holds the package. The titles and the DiagramUtils
	 * lookups dereference it, and the no-argument constructor leaves it null.
	 */
	protected IProject project;

	/**
	 * Created lazily by getAdapter and shared by every model object this diagram listens to.
	 * removeAdapter compares against this exact instance, so replacing it would leave the earlier
	 * one attached.
	 */
	protected Adapter adapter = null;

	/** Contains elements which will be used in the new Diagram */
	protected HashSet<SElement> usedSElements = null;

	/** Contains the used PortInterfaces which the user wants to see */
	protected Set<PortInterface> extraPortInterfaces = new HashSet<PortInterface>();

	/** Contains the used PortInterfaces which the user doesn't want to see */
	protected Set<PortInterface> excludePortInterfaces = new HashSet<PortInterface>();

	/** Shared buffer receiving the area impacted by connection adjustments */
	private static float[] impactedRect = new float[4];

	/**
	 * Creates a new instance of this class
	 * 
	 * @param arp
	 */
	public ComponentTypeDiagram30(ARPackage arp) {
		model = arp;
		// WorkspaceSynchronizer maps the package's EMF resource to its workspace file; only the
		// enclosing project is kept.
		project = WorkspaceSynchronizer.getFile(model.eResource()).getProject();
	}

	/**
	 * Leaves model and project null. The methods here that read them (init, build through the
	 * DiagramUtils lookups, getDiagramTitle, getHeaderText) fail on null unless a subclass
	 * overrides them.
	 */
	public ComponentTypeDiagram30() {
	}

	@Override
	protected boolean isEnableLinkedNote() {
		return super.isEnableLinkedNote();
	}

	public Set<PortInterface> getExtraPortInterfaces() {
		return extraPortInterfaces;
	}

	public Set<PortInterface> getExcludePortInterfaces() {
		return excludePortInterfaces;
	}

	/**
	 * The returned list comes in a fixed order: the base actions, then the component-type creation
	 * actions (added only when nothing is selected), then the common actions.
	 */
	@Override
	public List<Action> getActions(final EditingContext context) {
		List<Action> actions = super.getActions(context);

		// create component types actions:
		addComponentTypeCreatingActions(context, actions);

		addCommonActions(context, actions);

		return actions;
	}

	/**
	 * Each action is an anonymous Action.Stub whose run and getVisibility read the live context
	 * when called. The selection at build time only decides labels and which actions get added at
	 * all.
	 */
	protected void addCommonActions(final EditingContext context, List<Action> actions) {
		// Fit-to-selection comes from the controller itself, so it is offered only when the
		// context is a ComponentTypeDiagramController and something is selected.
		if(context instanceof ComponentTypeDiagramController &&  !context.getSelectedElements().isEmpty()){
			ComponentTypeDiagramController autosarDiagramController = (ComponentTypeDiagramController)context;
			actions.add(autosarDiagramController.getFitToSelectionAction());
		}
		if(context.getSelectedElements().isEmpty()){
			actions.addAll(getCreateNewNoteAction(context));
		}

		// run restores hidden component types and then refreshes the embedding editor's extra
		// part. The cast requires the embedding editor to be a ComponentTypeEditor30.
		// getVisibility returns 1 when hasHiddenElement finds a hidden element and 4 otherwise.
		Action showAll = new Action.Stub("Show Hidden Component", null, 3) {
			public void run() {
				ComponentTypeDiagram30.this.showAll(context);
				((ComponentTypeEditor30) context.getEmbeddingEditor()).refreshExtraPartOfEditor(false);
			}

			public int getVisibility() {
				if (ComponentTypeDiagram30.this.hasHiddenElement(context)) {
					return 1;
				} else
					return 4;
			}
		};
		actions.add(showAll);

		// The label is fixed when the menu is built. With no selection it reads "all connections",
		// with one element the singular form, and with more the plural form.
		String rerouteName = "Re route all connections";
		if (context.getSelectedElements().size() == 1) {
			rerouteName = "Re route selected connection";
		} else if (context.getSelectedElements().size() > 1) {
			rerouteName = "Re route selected connections";
		}
		Action rerouteAction = new Action.Stub(rerouteName, null, 7) {

			// With no selection, every ConnectorElement in the diagram is rerouted, hidden ones
			// included. With a selection, each selected element is mapped to the connectors it
			// owns, and only visible ones are rerouted; a connector reached through several
			// selected elements is rerouted once for each.
			public void run() {
				if (context.getSelectedElements().isEmpty()) {
					for (Element element : context.getDiagram().getElements()) {
						if (element instanceof ConnectorElement) {
							ConnectorElement connectorElement = ((ConnectorElement) element);
							connectorElement.routeConnection(context);
						}
					}
				} else {
					for (Element element : context.getSelectedElements()) {
						if (element instanceof ConnectorElement) {
							ConnectorElement connectorElement = ((ConnectorElement) element);
							connectorElement.routeConnection(context);
						} else if (element instanceof ComponentTypeElement) {
							// A component type reroutes the visible connectors of all its ports.
							ComponentTypeElement cte = (ComponentTypeElement) element;
							for (PortPrototypeElement ppe : cte.getPortPrototypeElements()) {
								for (ConnectorElement con : ppe.getConnectionElements()) {
									if (con.isVisible()) {
										con.routeConnection(context);
									}
								}
							}
						} else if (element instanceof PortPrototypeElement) {
							PortPrototypeElement ppe = (PortPrototypeElement) element;
							for (ConnectorElement con : ppe.getConnectionElements()) {
								if (con.isVisible()) {
									con.routeConnection(context);
								}
							}
						} else if (element instanceof PortPrototypeContentElement) {
							// A port's detail box stands for its master port, so that port's
							// connectors are rerouted.
							PortPrototypeElement ppe = (PortPrototypeElement) ((PortPrototypeContentElement) element)
							.getMaster();
							for (ConnectorElement con : ppe.getConnectionElements()) {
								if (con.isVisible()) {
									con.routeConnection(context);
								}
							}
						} else if (element instanceof TextElement) {
							// A text label counts only when it labels a port; labels of other
							// elements reroute nothing.
							ABElement<SElement> master = ((TextElement) element).getMaster();
							if (master instanceof PortPrototypeElement) {
								for (ConnectorElement con : ((PortPrototypeElement) master).getConnectionElements()) {
									if (con.isVisible()) {
										con.routeConnection(context);
									}
								}
							}
						} else if (element instanceof PortInterfaceElement) {
							// A port interface reroutes every visible connector that ends at it,
							// whichever component the connector starts from.
							PortInterfaceElement pie = (PortInterfaceElement) element;
							for(ConnectorElement con: pie.getConnectionElements()){
								if (con.isVisible()) {
									con.routeConnection(context);
								}
							}
						}
					}
				}
			}

			public Image getImage() {
				return context.getResources().getImage("/icons/full/etool16/reroute.gif");
			}

			// Mirrors the mapping in run without checking visibility: one selected element with a
			// reachable connector gives 1. A port's text label gives 1 even when the port has no
			// connectors. With no selection the result is 1 if the diagram holds any connector at
			// all, and otherwise 3.
			@Override
			public int getVisibility() {
				if (context.getSelectedElements().size() != 0) {
					for (Element ele : context.getSelectedElements()) {
						if (ele instanceof ComponentTypeElement) {
							for (PortPrototypeElement ppe : ((ComponentTypeElement) ele).getPortPrototypeElements()) {
								if (ppe.getConnectionElements().size() > 0) {
									return 1;
								}
							}
						} else if (ele instanceof PortInterfaceElement) {
							if (((PortInterfaceElement) ele).getConnectionElements().size() > 0) {
								return 1;
							}
						} else if (ele instanceof PortPrototypeElement) {
							if (((PortPrototypeElement) ele).getConnectionElements().size() > 0) {
								return 1;
							}
						} else if (ele instanceof PortPrototypeContentElement) {
							if (((PortPrototypeContentElement) ele).getMaster().getConnectionElements().size() > 0) {
								return 1;
							}
						} else if (ele instanceof TextElement) {
							ABElement<SElement> master = ((TextElement) ele).getMaster();
							if (master instanceof PortPrototypeElement) {
								return 1;
							}
						} else if (ele instanceof ConnectorElement) {
							return 1;
						}
					}
					return 3;
				} else if (ComponentTypeDiagram30.this.hasAtLeastConnectorElement()) {
					return 1;
				}
				return 3;
			}

		};
		actions.add(rerouteAction);

		Action selectInSoftwareView = new Action.Stub("Select in Software View", null,
				3) {

					// Only the first selected element is revealed. A text label is swapped for its
					// master so that the labelled element's model object is shown. With nothing
					// selected, the diagram's own package is shown. The constant is the id of the
					// target view passed to showObjectsInView.
					public void run() {
						final String idAatSoftwareExplorer = "com.calveria.ab.aat.project.ui.software.logical";
						List<EObject> arrayList = new ArrayList<EObject>();
						if (!context.getSelectedElements().isEmpty()) {
							Element element = context.getSelectedElements().get(0);
							if (element instanceof TextElement) {
								element = (Element) ((TextElement) element).getMaster();
							}
							arrayList.add((EObject) element.getModel());
						} else {
							arrayList.add((Identifiable) ComponentTypeDiagram30.this.getModel());
						}
						ExtendedPlatformUI.showObjectsInView(arrayList, idAatSoftwareExplorer);
					}

					// Gives 1 for an empty selection or for a single element that is neither a
					// note nor a connector. Any other single element, or two or more selected
					// elements, gives 3.
					public int getVisibility() {
						if (context.getSelectedElements().size() == 0) {
							return 1;
						} else if (context.getSelectedElements().size() == 1) {
							Element element = context.getSelectedElements().get(0);
							if (((element instanceof NoteElement) || (element instanceof ConnectorElement))) {
								return 3;
							}
							return 1;
						} else {
							return 3;
						}
					}
				};
		actions.add(selectInSoftwareView);

		Action showAllPortPrototypeDetails = new Action.Stub("Show all PortPrototype's detail", null,
				3) {
			public void run() {
				ComponentTypeDiagram30.this.showHideAllPortPrototypeDetails(context, true);
			}

			@Override
			public int getVisibility() {
				// hasAtLeastPPName(false) is true when some visible port of a visible component
				// has its detail box hidden, that is, when there is something to show.
				if (ComponentTypeDiagram30.this.hasAtLeastPPName(false)) {
					return 1;
				} else
					return 3;
			}
		};

		Action hideAllPortPrototypeDetails = new Action.Stub("Hide all PortPrototype's detail", null,
				3) {
			public void run() {
				ComponentTypeDiagram30.this.showHideAllPortPrototypeDetails(context, false);
			}

			@Override
			public int getVisibility() {
				// The reverse check: at least one visible port on a visible component still has
				// its detail box shown.
				if (ComponentTypeDiagram30.this.hasAtLeastPPName(true)) {
					return 1;
				} else
					return 3;
			}
		};
		// The bulk show and hide actions, and the 131 stub before them, only make sense for the
		// whole diagram, so they are added only when nothing is selected.
		if (context.getSelectedElements().isEmpty()) {
			actions.add(new Action.Stub(131));
			actions.add(showAllPortPrototypeDetails);
			actions.add(hideAllPortPrototypeDetails);
		}

		addExportAndPrintingActions(actions, context);

		// Cut, copy, paste and delete are added only when the diagram sits inside an editor.
		if (context.getEmbeddingEditor() != null) {
			actions.add(new Action.Stub(131));
			actions.add(getDiagramCutAction(context));
			actions.add(getDiagramCopyAction(context));
			actions.add(getDiagramPasteAction(context));
			actions.add(getDeleteAction(context));
		}

		// getVisibility returns 1 when Hide or the property actions apply to the current
		// selection, and 4 otherwise.
		Action sep2 = new Action.Stub("Sep2", null, 131) {
			@Override
			public int getVisibility() {
				if (ComponentTypeDiagram30.this.hasSelectedElementSupportHide(context.getSelectedElements())
						|| ComponentTypeDiagram30.this.hasSelectedElementSupportChangeProperties(context.getSelectedElements())) {
					return 1;
				}
				return 4;
			}
		};
		actions.add(sep2);

		// Display Options:
		actions.add(getFormatPropertiesAction(context));
		actions.add(getResetPropertiesAction(context));
		// The single-component variant gets no Hide action.
		if (!(context.getDiagram() instanceof ComponentTypeDiagram30ForOneSWC)) {
			actions.add(getHideAction(context));
		}
	}

	/**
	 * Discards all saved layout except notes and rebuilds. With no saved geometry left, every
	 * element takes the new-element path and is laid out again by reposition.
	 */
	protected Action getResetDiagramAction(final EditingContext context) {
		Action resetDiagramAction = new Action.Stub("Reset Diagram", context.getResources().getImage(
		"/icons/full/etool16/reset.gif")) {
			public void run() {
				// Notes are copied out before the clear so they survive the reset and are restored
				// by the note pass in build.
				List<SNote> notes = new ArrayList<SNote>();
				for (SElement element : ComponentTypeDiagram30.this.savedDiagram.getElements()) {
					if (element instanceof SNote) {
						notes.add((SNote) element);
					}
				}
				// The clear and the re-add must come before build, because build matches elements
				// against savedDiagram's contents.
				ComponentTypeDiagram30.this.savedDiagram.getElements().clear();
				ComponentTypeDiagram30.this.savedDiagram.getElements().addAll(notes);
				ComponentTypeDiagram30.this.cachedAdminData.clear();
				ComponentTypeDiagram30.this.build();
				((ComponentTypeEditor30) context.getEmbeddingEditor()).refreshExtraPartOfEditor(false);
			}
		};
		return resetDiagramAction;
	}

	/**
	 * run hides the selection through setVisible and refreshes the embedding editor's extra part.
	 * getVisibility returns 1 only when some selected element supports hiding, and 4 otherwise.
	 */
	protected Action getHideAction(final EditingContext context) {
		Action hideAction = new Action.Stub("Hide", null, 3) {
			public void run() {
				ComponentTypeDiagram30.this.setVisible(context, false);
				((ComponentTypeEditor30) context.getEmbeddingEditor()).refreshExtraPartOfEditor(false);
			}

			public int getVisibility() {
				if (ComponentTypeDiagram30.this.hasSelectedElementSupportHide(context.getSelectedElements())) {
					return 1;
				}
				return 4;
			}
		};
		return hideAction;
	}

	/**
	 * After resetProperties, each selected element is resized for its now-reset font. Every
	 * element the context marks as touched is queued for update before the bounds are invalidated.
	 */
	protected Action getResetPropertiesAction(final EditingContext context) {
		Action changeColorAction = new Action.Stub("Reset Display Properties", null, 3) {
			public void run() {
				ComponentTypeDiagram30.this.resetProperties(context);
				// This assumes every selected element is an ABElement; the cast fails for any
				// other Element.
				for (Element ele : context.getSelectedElements()) {
					ComponentTypeDiagram30.this.updateSizeRegardingFontSizeChange(context, (ABElement) ele);
				}
				for (Element touchEle : context.getTouchedElements()) {
					ComponentTypeDiagram30.this.addElementToUpdate((ABElement) touchEle);
				}
				ComponentTypeDiagram30.this.invalidateBounds();
			}

			public int getVisibility() {
				if (ComponentTypeDiagram30.this.hasSelectedElementSupportChangeProperties(context.getSelectedElements())) {
					return 1;
				}
				return 4;
			}
		};
		return changeColorAction;
	}

	/**
	 * Applies the dialog's choices to the selection. When the dialog is not closed with OK, it
	 * throws OperationCanceledException instead of returning.
	 */
	protected void formatProperties(EditingContext context) {
		PropertiesDialog pd = new PropertiesDialog(context.getControl().getShell(), context);
		int result = pd.open();
		if (result == Window.OK) {
			FontData newFontData = pd.getFontData();
			List<Element> elements = new ArrayList<Element>(context.getSelectedElements());
			// Apply-for-all extends the list with the elements of the same kind as the first
			// selected one, so it needs at least one selected element.
			if (pd.isApplyForAll()) {
				elements.addAll(getSameTypeElements(elements.get(0)));
			}
			for (Element element : elements) {

				ABElement<?> ele = (ABElement<?>) element;
				// Elements without a properties object are skipped entirely: no styling, no update
				// and no invalidation.
				if (ele.getProperties() != null) {

					// Only a new font changes the text extent, so only a font change triggers the
					// size update.
					if (newFontData != null) {
						ele.getProperties().setFontData(newFontData);
						updateSizeRegardingFontSizeChange(context, ele);
					}
					if (pd.getTextColor() != null)
						ele.getProperties().setTextColor(pd.getTextColor());

					if (pd.getBkColor() != null)
						ele.getProperties().setBkColor(pd.getBkColor());

					// Unlike font and colours, which change only when the dialog returns a value,
					// underline and strikeout are always overwritten with the dialog's state.
					ele.getProperties().setUnderline(pd.isUnderline());
					ele.getProperties().setStrikeout(pd.isStrikeout());

					addElementToUpdate(ele);
					context.invalidate(ele);
				}
			}
			// Elements touched by the resizing above are queued as well, so their saved data
			// follows the change.
			for (Element touchEle : context.getTouchedElements()) {
				addElementToUpdate((ABElement) touchEle);
			}
			invalidateBounds();
		} else {
			// The cancel path is an exception, so callers must be ready to catch it.
			throw new OperationCanceledException();
		}
	}

	/**
	 * Dispatches on the element kind and returns the value from the element's own update.
	 * PortPrototypeContentElement is tested before PortPrototypeElement. SubElement results are
	 * discarded, and other kinds do nothing; both cases return 0.
	 */
	public float updateSizeRegardingFontSizeChange(EditingContext context, ABElement<?> ele) {
		float newValue = 0;
		if (ele instanceof PortInterfaceElement) {
			newValue = ((PortInterfaceElement) ele).updateSizeRegardingFontSizeChange(context);
		} else if (ele instanceof InternalBehaviorElement) {
			newValue = ((InternalBehaviorElement) ele).updateSizeRegardingFontSizeChange(context);
		} else if (ele instanceof PortPrototypeContentElement) {
			newValue = ((PortPrototypeContentElement) ele).updateSizeRegardingFontSizeChange(context);
		} else if (ele instanceof PortPrototypeElement) {
			// A port has no font-dependent size of its own, so its detail box is resized instead.
			newValue = ((PortPrototypeElement) ele).getDetailElement().updateSizeRegardingFontSizeChange(context);
		} else if (ele instanceof SubElement) {
			((SubElement) ele).updateSizeRegardingFontSizeChange(context);
		}
		return newValue;
	}

	/**
	 * Each of the six actions delegates to the extended API to create several component types of
	 * one kind inside this diagram's package, passing a fresh default DialogToolkit.
	 */
	private void addComponentTypeCreatingActions(final EditingContext context, List<Action> actions) {
		Action createApplicationComponentType = new Action.Stub("Create Application Component Types", null,
				3) {

					public void run() {
						AtomicSoftwareComponentType_ExtendedApi.createSeveralApplicationSoftwareComponentTypes(
								ComponentTypeDiagram30.this.model, new DialogToolkit() {
								});
					}
				};

				Action createSensorActuatorComponentType = new Action.Stub("Create Sensor Actuator Component Types", null,
						3) {

							public void run() {
								AtomicSoftwareComponentType_ExtendedApi.createSeveralSensorActuatorSoftwareComponentTypes(
										ComponentTypeDiagram30.this.model, new DialogToolkit() {
										});
							}
						};

						Action createServiceComponentType = new Action.Stub("Create Service Component Types", null,
								3) {

									public void run() {
										AtomicSoftwareComponentType_ExtendedApi.createSeveralServiceComponentTypes(
												ComponentTypeDiagram30.this.model, new DialogToolkit() {
												});
									}
								};

								Action createComplexDeviceDriverComponentType = new Action.Stub(
										"Create Complex Device Driver Component Types", null, 3) {

									public void run() {
										AtomicSoftwareComponentType_ExtendedApi
										.createSeveralComplexDeviceDriverComponentTypes(ComponentTypeDiagram30.this.model,
												new DialogToolkit() {
												});
									}
								};

								Action createCalibrationComponentType = new Action.Stub(
										"Create Calibration Component Types", null, 3) {

									public void run() {
										AtomicSoftwareComponentType_ExtendedApi.createSeveralCalprmComponentTypes(
												ComponentTypeDiagram30.this.model, new DialogToolkit() {
												});
									}
								};

								Action createECUAbstractionComponentType = new Action.Stub(
										"Create ECU Abstraction Component Types", null, 3) {

									public void run() {
										AtomicSoftwareComponentType_ExtendedApi.createSeveralEcuAbstractionComponentTypes(
												ComponentTypeDiagram30.this.model, new DialogToolkit() {
												});
									}
								};

								// The creation actions and the 131 stub after them are offered
								// only when nothing is selected.
								if (context.getSelectedElements().isEmpty()) {
									actions.add(createApplicationComponentType);
									actions.add(createSensorActuatorComponentType);
									actions.add(createServiceComponentType);
									actions.add(createComplexDeviceDriverComponentType);
									actions.add(createCalibrationComponentType);
									actions.add(createECUAbstractionComponentType);
									actions.add(new Action.Stub(131));
								}
	}

	public SDiagram getSDiagram() {
		return savedDiagram;
	}

	public Class<? extends SwtResources> getSwtResourcesClass() {
		return (Class<? extends SwtResources>) (Class) MySwtResources.class;
	}

	public String getDiagramTitle() {
		return "Software Component Type Diagram in project: " + project.getName();
	}

	/**
	 * Loads the layout, builds the elements, and then synchronises admin data inside a read-write
	 * CodeBlock on the model. That call also writes the SDiagram back into the extension map when
	 * its entry is missing.
	 */
	public void init() {
		Object obj = ((Identifiable) getModel()).getExtensions().get("componenttype.diagram");
		// No stored entry gives a fresh, empty SDiagram, so every element is treated as new and
		// laid out by reposition.
		if (obj == null) {
			savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
		} else
			if (obj instanceof SDiagram) {
				savedDiagram = (SDiagram) obj;
			} else {
				// A stored value that is not an SDiagram is reported, removed from the extension
				// map and replaced by a fresh diagram. synchroniseAdminData later stores the new
				// one under the same key.
				DialogToolkit dialogToolkit = new DialogToolkit() {
				};
				dialogToolkit
				.info("Your diagram seems out-up-date, we don't support it anymore.\nPlease try our new diagram.");

				((Identifiable) getModel()).getExtensions().remove("componenttype.diagram");
				savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
			}
		build();
		// execRW runs block() with write access to the model, which synchroniseAdminData needs
		// because it changes the package's extension map.
		new CodeBlock.ReturnVoid(getModel()) {

			public void block() {
				ComponentTypeDiagram30.this.synchroniseAdminData();
			}

		}.execRW("");
	}

	public String getHeaderText() {
		return "SWComponentType Diagram of project: " + project.getName();
	}

	/**
	 * Clears the shared DiagramUtils cache too, so the next build recomputes the project's
	 * interfaces and component types.
	 */
	@Override
	public void clearCache() {
		super.clearCache();
		DiagramUtils.eINSTANCE.clearCache();
	}

	/**
	 * The displayed set is the used interfaces plus the user's extra ones. The excluded ones are
	 * narrowed to those that are actually used. Example: used {A,B}, extra {C} and exclude {B,D}
	 * give build {A,B,C} and invisible {B}.
	 */
	public void build() {
		// Get all used PortInterfaces:
		Set<PortInterface> usedPortInterfaces = getAllUsedPortInterfacesOfDiagram();

		// The copy keeps the retainAll from changing the excludePortInterfaces field.
		Set<PortInterface> invisibleUsedPortInterfaces = new HashSet<PortInterface>(getExcludePortInterfaces());
		invisibleUsedPortInterfaces.retainAll(usedPortInterfaces);

		// The copy keeps addAll from changing the set returned by the lookup.
		Set<PortInterface> buildPortInterfaces = new HashSet<PortInterface>(usedPortInterfaces);
		buildPortInterfaces.addAll(getExtraPortInterfaces());

		// Get all ComponentTypes:
		List<ComponentType> componentTypes = getAllComponentTypesOfDiagram();

		// Build elements:
		build(buildPortInterfaces, invisibleUsedPortInterfaces, componentTypes);
	}

	/**
	 * @return the used PortInterfaces of the diagram.
	 */
	protected Set<PortInterface> getAllUsedPortInterfacesOfDiagram() {
		return DiagramUtils.eINSTANCE.findUsedPortInterfaces(project);
	}

	/**
	 * @return the ComponentType elements
	 */
	protected List<ComponentType> getAllComponentTypesOfDiagram() {
		return DiagramUtils.eINSTANCE.findComponentType(project);
	}

	/**
	 * Creates the elements in three passes: port interfaces with their groups, then component
	 * types with behaviours, ports, detail boxes, comspecs and connectors, then notes. Reused
	 * elements take their geometry from refreshDisplay. New top-level elements are collected in
	 * newElement_Layer and placed afterwards in one reposition call.
	 */
	public void build(Set<PortInterface> buildPortInterfaces, Set<PortInterface> invisibleUsedPortInterfaces,
			List<ComponentType> componentTypes) {

		// Must be reset before any element is matched. Both this method and the reposition helpers
		// add to it, and whatever is missing from it at the end is queued for removal.
		usedSElements = new HashSet<SElement>();

		// first clear the old elements
		clearElements();

		// Connectors are collected separately and handed to addElements before the boxes.
		List<Element> connection_Layer = new ArrayList<Element>();
		List<Element> element_Layer = new ArrayList<Element>();
		List<Element> newElement_Layer = new ArrayList<Element>();

		// Lets each port find its interface's element. Interfaces that are not built have no
		// entry, so ports typed by them get neither comspec groups nor connectors.
		Map<PortInterface, PortInterfaceElement> portIfMap = new HashMap<PortInterface, PortInterfaceElement>();

		/**
		 * Building of container PropertyInterfaceElement.
		 * 
		 */
		for (PortInterface portInterface : buildPortInterfaces) {
			// Null and unresolved proxy interfaces get no element and no map entry.
			if (portInterface == null || portInterface.eIsProxy()) {
				continue;
			}
			// Registers the change listener once per object and diagram kind, so repeated builds
			// do not stack adapters.
			addAdapters(portInterface);

			PortInterfaceElement portInterfaceElement = new PortInterfaceElement(portInterface);

			// check if we already have SElement to this EObject
			SElement portInterfaceAdmin = getSElement(SElement.class, portInterfaceElement);

			// if SElement exist just reuse it, use all properties
			if (portInterfaceAdmin != null) {
				// refreshDisplay applies the saved geometry and properties. Recording the SElement
				// as used keeps it from being removed at the end of build.
				portInterfaceElement.refreshDisplay(portInterfaceAdmin);

				usedSElements.add(portInterfaceAdmin);
			}// if it's a new object from diagram
			else {
				addElementToAdd(portInterfaceElement);
				newElement_Layer.add(portInterfaceElement);
			}
			// The connector list is cleared because the component pass below recreates and adds
			// every connector of this interface.
			portInterfaceElement.getConnectionElements().clear();
			portIfMap.put(portInterface, portInterfaceElement);
			element_Layer.add(portInterfaceElement);

			// Group layout by kind: a sender-receiver interface always gets a DataElements group
			// and gets a ModeDeclarationGroups group only when it has modes. Client-server gets
			// Operations and ApplicationErrors. Calibration gets CalprmElements. Any other kind
			// gets no groups.
			if (portInterface instanceof SenderReceiverInterface) {
				SubElement grpDataEl = createSubContainerElement("DataElements", portInterfaceElement,
						element_Layer, null);
				List<DataElementPrototype> dataElements = ((SenderReceiverInterface) portInterface).getDataElements();
				for (DataElementPrototype dataElementPrototype : dataElements) {
					addAdapters(dataElementPrototype);
					// Each child follows the same match-or-add rule as its container, and is
					// linked into its group's children and the element layer.
					SubElement dataEl = new SubElement(dataElementPrototype, grpDataEl, "", true);
					SElement dataElAdmin = getSElement(SElement.class, dataEl);
					if (dataElAdmin != null) {
						dataEl.refreshDisplay(dataElAdmin);

						usedSElements.add(dataElAdmin);
					}// if it's a new object from diagram
					else {
						addElementToAdd(dataEl);
					}
					grpDataEl.getChildren().add(dataEl);
					element_Layer.add(dataEl);
				}
				portInterfaceElement.getSubContainerElements().add(grpDataEl);

				List<ModeDeclarationGroupPrototype> modeDeclarationGroupPrototypes = ((SenderReceiverInterface) portInterface)
				.getModeGroups();
				// An empty mode group list produces no group at all, unlike the data, operation
				// and error groups, which are created even when empty.
				if (modeDeclarationGroupPrototypes.size() > 0) {
					SubElement grpModeDeclarationGrpEl = createSubContainerElement(
							"ModeDeclarationGroups", portInterfaceElement, element_Layer, grpDataEl);
					for (ModeDeclarationGroupPrototype mode : modeDeclarationGroupPrototypes) {
						addAdapters(mode);
						SubElement modeEl = new SubElement(mode, grpModeDeclarationGrpEl, "", true);
						SElement modeElAdmin = getSElement(SElement.class, modeEl);
						if (modeElAdmin != null) {
							modeEl.refreshDisplay(modeElAdmin);

							usedSElements.add(modeElAdmin);
						}// if it's a new object from diagram
						else {
							addElementToAdd(modeEl);
						}
						grpModeDeclarationGrpEl.getChildren().add(modeEl);
						element_Layer.add(modeEl);
					}
					portInterfaceElement.getSubContainerElements().add(grpModeDeclarationGrpEl);
				}
			} else if (portInterface instanceof ClientServerInterface) {
				// Operations come before ApplicationErrors, and that order becomes the stacking
				// order of the groups.
				SubElement grpOperationEl = createSubContainerElement("Operations",
						portInterfaceElement, element_Layer, null);
				List<OperationPrototype> operationPrototypes = ((ClientServerInterface) portInterface).getOperations();
				for (OperationPrototype operation : operationPrototypes) {
					addAdapters(operation);
					SubElement operationEl = new SubElement(operation, grpOperationEl, "", true);
					SElement operationElAdmin = getSElement(SElement.class, operationEl);
					if (operationElAdmin != null) {
						operationEl.refreshDisplay(operationElAdmin);

						usedSElements.add(operationElAdmin);
					}// if it's a new object from diagram
					else {
						addElementToAdd(operationEl);
					}
					grpOperationEl.getChildren().add(operationEl);
					element_Layer.add(operationEl);
				}
				portInterfaceElement.getSubContainerElements().add(grpOperationEl);

				SubElement grpAppErrEl = createSubContainerElement("ApplicationErrors",
						portInterfaceElement, element_Layer, grpOperationEl);
				List<ApplicationError> applicationErrors = ((ClientServerInterface) portInterface)
				.getPossibleErrors();
				for (ApplicationError appErr : applicationErrors) {
					addAdapters(appErr);
					SubElement appErrEl = new SubElement(appErr, grpAppErrEl, "", true);
					SElement appErrElAdmin = getSElement(SElement.class, appErrEl);
					if (appErrElAdmin != null) {
						appErrEl.refreshDisplay(appErrElAdmin);

						usedSElements.add(appErrElAdmin);
					}// if it's a new object from diagram
					else {
						addElementToAdd(appErrEl);
					}
					grpAppErrEl.getChildren().add(appErrEl);
					element_Layer.add(appErrEl);
				}
				portInterfaceElement.getSubContainerElements().add(grpAppErrEl);
			} else if (portInterface instanceof CalprmInterface) {
				// Calibration interfaces have a single group for their calibration elements.
				SubElement grpCalprmEl = createSubContainerElement("CalprmElements",
						portInterfaceElement, element_Layer, null);
				List<CalprmElementPrototype> calprmElementPrototypes = ((CalprmInterface) portInterface)
				.getCalprmElements();
				for (CalprmElementPrototype calprm : calprmElementPrototypes) {
					addAdapters(calprm);
					SubElement calprmEl = new SubElement(calprm, grpCalprmEl, "", true);
					SElement calprmElAdmin = getSElement(SElement.class, calprmEl);
					if (calprmElAdmin != null) {
						calprmEl.refreshDisplay(calprmElAdmin);

						usedSElements.add(calprmElAdmin);
					}// if it's a new object from diagram
					else {
						addElementToAdd(calprmEl);
					}
					grpCalprmEl.getChildren().add(calprmEl);
					element_Layer.add(calprmEl);
				}
				portInterfaceElement.getSubContainerElements().add(grpCalprmEl);
			}

			/** reposition portInterfaceElement */
			if (portInterfaceAdmin != null) {
				// Only reused interfaces are laid out again here. New ones get their groups laid
				// out later by reposition once they have a position. Rectangles are {x1, y1, x2,
				// y2}.
				repositionSubContainerElement(portInterfaceElement, null);

				// The interface's bottom edge is pushed to 10 below the last group when that group
				// reaches past it; a box that is already large enough is never shrunk.
				if (portInterfaceElement.getSubContainerElements().size() > 0) {
					SubElement lastSubEle = portInterfaceElement.getSubContainerElements().get(
							portInterfaceElement.getSubContainerElements().size() - 1);
					if (lastSubEle.getRectangle()[3] > portInterfaceElement.getRectangle()[3]) {
						portInterfaceElement.getRectangle()[3] = lastSubEle.getRectangle()[3] + 10;
						addElementToUpdate(portInterfaceElement);
					}
				}
			}
		}

		/**
		 * Building of container ComponentType.
		 * 
		 */
		for (ComponentType componentType : componentTypes) {
			/** In this version we don't consider composition case */
			if (componentType instanceof CompositionType) {
				// Composition types are left out entirely: no element, no ports and no connectors.
				continue;
			}

			addAdapters(componentType);

			ComponentTypeElement componentTypeElement = new ComponentTypeElement(componentType);

			SElement componentTypeAdmin = getSElement(SElement.class, componentTypeElement);
			if (componentTypeAdmin != null) {
				componentTypeElement.refreshDisplay(componentTypeAdmin);

				usedSElements.add(componentTypeAdmin);
			}// if it's a new object from diagram
			else {
				addElementToAdd(componentTypeElement);
				newElement_Layer.add(componentTypeElement);
			}

			// In the single-component variant, property changes on this component are not offered
			// to other components of the same kind.
			if (this instanceof ComponentTypeDiagram30ForOneSWC) {
				componentTypeElement.getProperties().setCanBeApplyToSameKind(false);
			}

			element_Layer.add(componentTypeElement);

			// Calibration component types get no behaviour boxes. All other non-composition types
			// go through findInternalBehaviors.
			if (!(componentType instanceof CalprmComponentType)) {
				List<InternalBehavior> internalBehaviors = findInternalBehaviors(componentType);
				for (InternalBehavior ib : internalBehaviors) {
					addAdapters(ib);

					// Each behaviour box is bound to its component element, and that parent is
					// used later when placing it and on drop or paste.
					InternalBehaviorElement ibEl = new InternalBehaviorElement(ib, componentTypeElement);
					SElement ibElAdmin = getSElement(SElement.class, ibEl);
					if (ibElAdmin != null) {
						ibEl.refreshDisplay(ibElAdmin);

						usedSElements.add(ibElAdmin);
					}// if it's a new object from diagram
					else {
						addElementToAdd(ibEl);
						// A new behaviour of a hidden component starts hidden. The same rule
						// carries down to runnables, ports, detail boxes and connectors, so new
						// parts of hidden elements stay hidden.
						if(!componentTypeElement.isVisible()){
							ibEl.setVisible(false);
						}
					}

					// Reused behaviours are also listed. reposition only uses them to find the old
					// components that need repositionSubContainerElement, which leaves boxes still
					// inside their component alone.
					newElement_Layer.add(ibEl);
					componentTypeElement.getInternalBehaviorElements().add(ibEl);

					element_Layer.add(ibEl);

					// Every behaviour gets a RunnableEntity group, even with no runnables.
					SubElement grpRunnableEntity = createSubContainerElement("RunnableEntity",
							ibEl, element_Layer, null);
					for (RunnableEntity re : ib.getRunnables()) {
						addAdapters(re);

						SubElement reEl = new SubElement(re, grpRunnableEntity, "", true);
						// Runnable rows are drawn without a border.
						reEl.setBorderVisible(false);
						SElement calprmElAdmin = getSElement(SElement.class, reEl);
						if (calprmElAdmin != null) {
							reEl.refreshDisplay(calprmElAdmin);

							usedSElements.add(calprmElAdmin);
						}// if it's a new object from diagram
						else {
							addElementToAdd(reEl);
							if(!ibEl.isVisible()){
								reEl.setVisible(false);
							}
						}
						grpRunnableEntity.getChildren().add(reEl);
						element_Layer.add(reEl);

					}
					ibEl.getSubContainerElements().add(grpRunnableEntity);

					/** reposition ibEl */
					if (ibElAdmin != null) {
						// A reused behaviour box keeps its position, but its groups are restacked,
						// and it grows to 10 below its last group when needed.
						repositionSubContainerElement(ibEl, null);

						if (ibEl.getSubContainerElements().size() > 0) {
							SubElement lastSubEle = ibEl.getSubContainerElements().get(
									ibEl.getSubContainerElements().size() - 1);
							if (lastSubEle.getRectangle()[3] > ibEl.getRectangle()[3]) {
								ibEl.getRectangle()[3] = lastSubEle.getRectangle()[3] + 10;
								addElementToUpdate(ibEl);
							}
						}
					}
				}
			}

			// Ports are split by kind. The next loop reads the provided interface for P-ports and
			// the required interface for all others.
			List<PPortPrototype> pports = new ArrayList<PPortPrototype>();
			List<RPortPrototype> rports = new ArrayList<RPortPrototype>();
			for (PortPrototype port : componentType.getPorts()) {
				if (port instanceof PPortPrototype) {
					pports.add((PPortPrototype) port);
				} else if (port instanceof RPortPrototype) {
					rports.add((RPortPrototype) port);
				}
			}

			// Each port creates its element, its detail box, an optional comspec group and, when
			// its interface is displayed, one connector.
			for (PortPrototype portPrototype : componentType.getPorts()) {
				PortInterface portIf = null;
				if (pports.contains(portPrototype)) {
					portIf = ((PPortPrototype) portPrototype).getProvidedInterface();
				} else {
					portIf = ((RPortPrototype) portPrototype).getRequiredInterface();
				}
				// Null when the interface was null, a proxy or not part of the build set.
				PortInterfaceElement portIfEl = portIfMap.get(portIf);

				addAdapters(portPrototype);

				PortPrototypeElement portPrototypeElement = new PortPrototypeElement(portPrototype,
						componentTypeElement, true);

				// The port and its detail box are matched separately, so a saved port can come
				// with a new detail box and the reverse.
				SElement portPrototypeAdmin = getSElement(SElement.class, portPrototypeElement);
				if (portPrototypeAdmin != null) {
					portPrototypeElement.refreshDisplay(portPrototypeAdmin);

					usedSElements.add(portPrototypeAdmin);
				}// if it's a new object from diagram
				else {
					addElementToAdd(portPrototypeElement);
					newElement_Layer.add(portPrototypeElement);
					if(!componentTypeElement.isVisible()){
						portPrototypeElement.setVisible(false);
					}
				}
				componentTypeElement.getPortPrototypeElements().add(portPrototypeElement);
				PortPrototypeContentElement portPrototypeContentElement = portPrototypeElement.getDetailElement();
				SElement portPrototypeContentElementAdmin = getSElement(SElement.class, portPrototypeContentElement);
				if (portPrototypeContentElementAdmin != null) {
					portPrototypeContentElement.refreshDisplay(portPrototypeContentElementAdmin);

					usedSElements.add(portPrototypeContentElementAdmin);
				}// if it's a new object from diagram
				else {
					addElementToAdd(portPrototypeContentElement);
					if(!componentTypeElement.isVisible()){
						portPrototypeContentElement.setVisible(false);
					}
				}

				// The detail box is added to the layer before the port itself.
				element_Layer.add(portPrototypeContentElement);
				element_Layer.add(portPrototypeElement);

				// Comspec groups are built only for ports whose interface element exists and
				// resolves.
				if ((portIfEl != null && portIfEl.getModel() != null) && !portIfEl.getModel().eIsProxy()) {
					
					if (portPrototype instanceof PPortPrototype) {
						PortInterface providedInterface = ((PPortPrototype) portPrototype).getProvidedInterface();
						// The title depends on the interface kind: P-ports give SenderComSpec or
						// ServerComSpec, and R-ports give ReceiverComSpec or ClientComSpec.
						// Calibration and other interfaces leave the title empty, so no group is
						// created.
						String comspecTitle = "";
						if (providedInterface instanceof SenderReceiverInterface) {
							comspecTitle = "SenderComSpec";
						} else if (providedInterface instanceof ClientServerInterface) {
							comspecTitle = "ServerComSpec";
						}
						EList<PPortComSpec> providedComSpecs = ((PPortPrototype) portPrototype).getProvidedComSpecs();

						// It doesn't make sense to display the Comspec part if we can't take any Comspec out:
						if (!"".equals(comspecTitle)
								&& providedComSpecs.size() > 0) {
							// A group is created only when the title is set and the port has at
							// least one comspec.
							SubElement grpComspecs = createSubContainerElement(comspecTitle, portPrototypeContentElement,
									element_Layer, null);										
							// The comspec group cannot be selected; only its entries can.
							grpComspecs.setSelectable(false);
							for (PPortComSpec cs : providedComSpecs) {
								SubElement csEl = new SubElement(cs, grpComspecs, "", true);
								SElement csElAdmin = getSElement(SElement.class, csEl);
								if (csElAdmin != null) {
									csEl.refreshDisplay(csElAdmin);

									usedSElements.add(csElAdmin);
								}// if it's a new object from diagram
								else {
									addElementToAdd(csEl);
								}
								grpComspecs.getChildren().add(csEl);
								element_Layer.add(csEl);
							}
							portPrototypeContentElement.getSubContainerElements().add(grpComspecs);
						}
					} else {
						PortInterface requiredInterface = ((RPortPrototype) portPrototype).getRequiredInterface();
						// Mirrors the P-port branch for required comspecs.
						String comspecTitle = "";
						if (requiredInterface instanceof SenderReceiverInterface) {
							comspecTitle = "ReceiverComSpec";
						} else if (requiredInterface instanceof ClientServerInterface) {
							comspecTitle = "ClientComSpec";
						}
						EList<RPortComSpec> requiredComSpecs = ((RPortPrototype) portPrototype).getRequiredComSpecs();

						// It doesn't make sense to display the Comspec part if we can't take any Comspec out:
						if (!"".equals(comspecTitle)
								&& requiredComSpecs.size() > 0) {
							SubElement grpComspecs = createSubContainerElement(comspecTitle, portPrototypeContentElement,
									element_Layer, null);
							grpComspecs.setSelectable(false);
							for (RPortComSpec cs : requiredComSpecs) {
								SubElement csEl = new SubElement(cs, grpComspecs, "", true);
								SElement csElAdmin = getSElement(SElement.class, csEl);
								if (csElAdmin != null) {
									csEl.refreshDisplay(csElAdmin);
									usedSElements.add(csElAdmin);
								}// if it's a new object from diagram
								else {
									addElementToAdd(csEl);
								}
								grpComspecs.getChildren().add(csEl);
								element_Layer.add(csEl);
							}
							portPrototypeContentElement.getSubContainerElements().add(grpComspecs);
						}
					}
				}

				// reposition PortPrototypeElement
				if (portPrototypeContentElementAdmin != null) {
					// A reused detail box may have gained or lost comspecs since it was saved, so
					// it is resized and the component around it is enlarged to fit.
					repositionOfAddedOrRemovedComspecs(componentTypeElement, portPrototypeElement,
							portPrototypeContentElement);
				}

				if (portIfEl != null && portIfEl.getModel() != null && !portIfEl.getModel().eIsProxy()) {
					// One connector per port, running from the port to its interface element.
					ConnectorElement connection = new ConnectorElement(portPrototypeElement, portIfEl);

					SConnector conAdmin = (SConnector) getSElement(SConnector.class, connection);
					if (conAdmin != null) {
						connection.refreshDisplay(conAdmin);

						usedSElements.add(conAdmin);
					}// if it's a new object from diagram
					else {
						addElementToAdd(connection);
						newElement_Layer.add(connection);
						// A new connector starts hidden when either end is hidden.
						if(!portPrototypeElement.isVisible() || !portIfEl.isVisible()){
							connection.setVisible(false);
						}
					}

					// Registering the connector on both ends lets rerouting and visibility find it
					// from the port side or the interface side.
					portPrototypeElement.getConnectionElements().add(connection);
					portIfEl.getConnectionElements().add(connection);

					if (conAdmin != null) {
						// Only saved connectors can be stale. A new connector is routed later by
						// reposition.
						rerouteConnectionIfPIEChanged(portIfEl, connection);
					}
					connection_Layer.add(connection);
				}
			}
		}
		// Connectors are handed to addElements before the boxes and their parts.
		addElements(connection_Layer);
		addElements(element_Layer);

		// Places only the new top-level elements. A null context means nothing is invalidated,
		// which suits a build outside an editing gesture.
		reposition(newElement_Layer, null);

		/**
		 * Building of container NoteElements.
		 * 
		 */
		for (SNote noteAdmin : getAllSElements(SNote.class)) {
			NoteElement noteDisplay = new NoteElement();
			usedSElements.add(noteAdmin);
			noteDisplay.refreshDisplay(noteAdmin);
			addElement(noteDisplay);
		}

		// try to remove all unused object
		List<SElement> unsusedObject = getAllSElements(SElement.class);
		unsusedObject.removeAll(usedSElements);
		addSElementsToRemove(unsusedObject);
		invalidateBounds();
	}

	protected List<InternalBehavior> findInternalBehaviors(ComponentType componentType) {
		// The cast requires an AtomicSoftwareComponentType. build calls this only for
		// non-composition, non-calibration types.
		return DiagramUtils.eINSTANCE.findInternalBehaviorOfAtomic(((AtomicSoftwareComponentType) componentType));
	}

	/**
	 * Snaps a saved connector's interface end back onto the interface box after that box moved or
	 * changed size. If the end already lies on any edge line of the box, nothing changes.
	 * Otherwise its y is set to the box's bottom and adjustOneEnd refits that end with a 30
	 * offset. Example: box {100,50,230,150} with its end at (120,170) gives a new end at
	 * (120,150).
	 */
	private void rerouteConnectionIfPIEChanged(PortInterfaceElement portIfEl, ConnectorElement connection) {
		float[] polyline = connection.getPolyline();
		float[] startPoint = Polyline.getPoint(polyline, 0);
		float[] endPoint = Polyline.getPoint(polyline, Polyline.numPoints(polyline) - 1);

		float[] piePoint = (float[]) null;
		boolean start = true;
		// The end that exactly equals the port's connection point belongs to the port; the other
		// end is the one to fix.
		float[] portPoint = connection.getSource().getConnectionPoint();
		if (startPoint[0] == portPoint[0] && startPoint[1] == portPoint[1]) {
			piePoint = endPoint;
			start = false;
		} else {
			piePoint = startPoint;
		}

		// Exact float comparisons against x1, x2, y1 and y2: lying on the line of an edge is
		// enough, even beyond the box's corners.
		if (piePoint[0] == portIfEl.getRectangle()[0] || piePoint[0] == portIfEl.getRectangle()[2]
				|| piePoint[1] == portIfEl.getRectangle()[1]
				|| piePoint[1] == portIfEl.getRectangle()[3]) {
			return;
		}

		// polyline holds x,y pairs, so index 1 is the first point's y and the last index is the
		// last point's y.
		piePoint[1] = portIfEl.getRectangle()[3];
		if (start) {
			polyline[1] = piePoint[1];
		} else {
			polyline[polyline.length - 1] = piePoint[1];
		}
		// adjustOneEnd may return a new array that has an extra segment, which is why the result
		// is set back on the connector.
		float[] newPolyline = adjustOneEnd(polyline, piePoint, (float[]) connection.getTarget().getRectangle(), 30,
				start, impactedRect);
		connection.setPolyline(newPolyline);
	}

	/**
	 * When the user drags a component, interface or note, the other selected components,
	 * interfaces, notes, connectors and ports move along with it. Every other pair falls back to
	 * the base rule.
	 */
	@Override
	protected boolean canMoveElementWith(Element anElement, Element clickedElement, EditingContext context) {
		if ((clickedElement instanceof ComponentTypeElement || clickedElement instanceof PortInterfaceElement || clickedElement instanceof NoteElement)
				&& (anElement instanceof ComponentTypeElement || anElement instanceof PortInterfaceElement || anElement instanceof NoteElement
						|| anElement instanceof ConnectorElement || anElement instanceof PortPrototypeElement)) {
			return true;
		}

		return super.canMoveElementWith(anElement, clickedElement, context);
	}

	/**
	 * when some comspecs have been removed or added, also with other elements around, such as other portprototypes, component rectangle ...
	 * 
	 * 
	 */
	private void repositionOfAddedOrRemovedComspecs(ComponentTypeElement cte, PortPrototypeElement ppe,
			PortPrototypeContentElement detailElement) {
		// Measures how much a reused detail box must grow: each new group adds 21, plus whatever
		// the box height falls short of the default title height, and each new entry adds 16.
		// Example: a 16-high box and a default title of 20, with one new group holding two new
		// comspecs, give 21+4+16+16 = 57.
		float extend_h = 0;
		// Starts as the whole box height. Each saved group then replaces it with its own offset
		// from the top of the box, which the new groups use as the title height.
		float title_h = detailElement.getRectangle()[3] - detailElement.getRectangle()[1];
		for (SubElement sub : detailElement.getSubContainerElements()) {
			SElement subAdmin = getSElement(SElement.class, sub);
			if (subAdmin != null) {
				usedSElements.add(subAdmin);
			}
			// if it's a new sub element: extend the portprototype detail element
			if (subAdmin == null) {
				// Entries whose SElement is missing are null and are still added to usedSElements;
				// removeAll ignores them.
				extend_h += 21;

				if (detailElement.getDefaultTitleHeight() - title_h > 0) {
					extend_h += detailElement.getDefaultTitleHeight() - title_h;
				}
			}// if it's the existing sub element: just adjust the indentation
			else {
				title_h = sub.getRectangle()[1] - detailElement.getRectangle()[1];
			}

			for (SubElement child : sub.getChildren()) {
				SElement childAdmin = getSElement(SElement.class, child);
				usedSElements.add(childAdmin);
				// add one new element will extend the detail height
				if (childAdmin == null) {
					extend_h = extend_h + 16;
				}
			}
		}

		// The title height is clamped to at least 16 without groups and at least 20 with groups.
		int minTitleHeight = detailElement.getSubContainerElements().isEmpty() ? 16
				: 20;
		if (title_h < minTitleHeight) {
			title_h = minTitleHeight;
		}
		// reposition PortPrototypeContentElement
		if (extend_h != 0) {

			// The box grows by half the extra height at the top and half at the bottom, so it
			// stays centred on its port. With 57 that is 28.5 each way.
			detailElement.getRectangle()[1] = detailElement.getRectangle()[1] - extend_h / 2;
			detailElement.getRectangle()[3] = detailElement.getRectangle()[3] + extend_h / 2;

			SubElement formerElement = null;
			/** Reposition all existing SubElements and children and ambient elements of the portPrototypeDetailElement */
			for (SubElement sub : detailElement.getSubContainerElements()) {
				boolean needToUpdateSubElement = false;

				SElement subAdmin = getSElement(SElement.class, sub);
				usedSElements.add(subAdmin);
				if (subAdmin == null) {
					// New groups are placed below the title or below the previous group.
					sub.setPoints(computeSubElementPoint(detailElement, formerElement, title_h));
					needToUpdateSubElement = true;
				}

				// reposition the sub element: the first SubElement has already the right y1 value
				else {
					// Saved groups move up by the same half amount, so they keep their offset from
					// the new top.
					sub.getPoints()[1] = sub.getPoints()[1] - extend_h / 2;
				}

				// if the former sub element (E.g. subCommunications) is too big, affecting the y1: must increase the y1 of the next sub Element
				if (formerElement != null && formerElement.getRectangle()[3] > sub.getRectangle()[1]) {
					// A group that would overlap the previous one is moved to 10 below it.
					sub.getPoints()[1] = formerElement.getPoints()[1] + formerElement.getPoints()[3] + 10;
					needToUpdateSubElement = true;
				}

				for (SubElement child : sub.getChildren()) {
					SElement childAdmin = getSElement(SElement.class, child);
					usedSElements.add(childAdmin);
					if (childAdmin != null) {
						child.getPoints()[1] = child.getPoints()[1] - extend_h / 2;
						addElementToUpdate(child);
					}
				}

				// Restacks the entries so that new ones take a 16-high slot after the saved ones.
				repositionSubElementChildren(sub, null);

				// increase the height of the subelement if needed:
				List<SubElement> children = sub.getChildren();
				if (children.size() > 0) {
					SubElement lastChild = children.get(children.size() - 1);
					float extent = lastChild.getRectangle()[3] - sub.getRectangle()[3];
					if (extent != 0) {
						sub.getPoints()[3] += extent;
						needToUpdateSubElement = true;
					}
				}
				if (needToUpdateSubElement) {
					addElementToUpdate(sub);
				}

				formerElement = sub;
			}

			/** update the size of the detailElement */
			if (detailElement.getSubContainerElements().size() > 0) {
				SubElement lastSubEle = detailElement.getSubContainerElements().get(
						detailElement.getSubContainerElements().size() - 1);
				if (lastSubEle.getRectangle()[3] + 5 > detailElement.getRectangle()[3]) {
					detailElement.getRectangle()[3] = lastSubEle.getRectangle()[3] + 5;
				}
			}

			addElementToUpdate(detailElement);
		}
		// Whether or not the box grew, the component is enlarged to keep at least 40 above the box
		// and 5 below it.
		float[] detailRec = detailElement.getRectangle();
		float[] cte_rec = cte.getRectangle();
		boolean isNew_cte_rec = false;
		// Only the top and bottom are widened; the component is never narrowed or moved sideways.
		if (detailRec[1] - 40 < cte_rec[1]) {
			cte_rec[1] = detailRec[1] - 40;
			isNew_cte_rec = true;
		}
		if (detailRec[3] + 5 > cte_rec[3]) {
			cte_rec[3] = detailRec[3] + 5;
			isNew_cte_rec = true;
		}
		if (isNew_cte_rec) {
			cte.setRectangle(cte_rec);
			addElementToUpdate(cte);
		}
	}

	@Override
	public Action getDeleteAction(EditingContext context) {

		return super.getDeleteAction(context);
	}

	@Override
	protected void delete(List<Element> selectedElements) {
		// Groups the deleted comspec entries by their detail box. The chain is entry, then group,
		// then detail box; entries in other containers are left to the base deletion.
		Map<PortPrototypeContentElement, Set<SubElement>> ppce_se = new HashMap<PortPrototypeContentElement, Set<SubElement>>();
		for (Element ele : selectedElements) {
			if (ele instanceof SubElement) {
				SubElement deletedSub = (SubElement) ele;
				if (deletedSub.getModel() != null
						&& (deletedSub.getModel() instanceof PPortComSpec || deletedSub.getModel() instanceof RPortComSpec)) {
					ContainerElement grpSubEle = deletedSub.getParent();
					ContainerElement container = (grpSubEle != null) ? grpSubEle.getParent() : null;

					// Only a PortPrototypeContentElement at the top of that chain is shrunk.
					if (container != null && container instanceof PortPrototypeContentElement) {
						PortPrototypeContentElement ppce = (PortPrototypeContentElement) container;
						if (!ppce_se.keySet().contains(ppce)) {
							ppce_se.put(ppce, new HashSet<SubElement>());
						}
						ppce_se.get(ppce).add(deletedSub);
					}
				}
			}
		}

		if (ppce_se.keySet().size() > 0) {
			repositionPPCEAfterDeletingSubElement(ppce_se);
		}

		// The shrink runs first and reads the deleted entries' heights before the base deletion
		// handles them.
		super.delete(selectedElements);
	}

	/**
	 * Shrinks each detail box after comspec deletion. build creates at most one group per detail
	 * box, the comspec group, and it is taken as the first sub-container. Example: a box 80 high
	 * that loses two 16-high entries and keeps one becomes 48 high, centred on its port, so it
	 * spans the port's y plus or minus 24.
	 */
	private void repositionPPCEAfterDeletingSubElement(Map<PortPrototypeContentElement, Set<SubElement>> ppce_deletedSubEl) {
		for (PortPrototypeContentElement ppce : ppce_deletedSubEl.keySet()) {
			// Raises an exception when the box has no sub-containers.
			SubElement grpComspecs = ppce.getSubContainerElements().get(0);

			float topIndent = grpComspecs.getRectangle()[1] - ppce.getRectangle()[1];

			// The sum of the deleted entries' heights. An emptied group adds the 21 that
			// repositionOfAddedOrRemovedComspecs added for it.
			float deleted_h = 0;
			for (SubElement sub : ppce_deletedSubEl.get(ppce)) {
				deleted_h += sub.getPoints()[3];
				grpComspecs.getChildren().remove(sub);
			}

			float h = ppce.getRectangle()[3] - ppce.getRectangle()[1];
			if (grpComspecs.getChildren().size() == 0) {
				deleted_h += 21;
			}

			// When the group empties and sits within 20 of the box top, the box collapses to the
			// 16-high title-only size.
			if (topIndent <= 20 && grpComspecs.getChildren().size() == 0) {
				h = 16;
			} else {
				h -= deleted_h;
			}

			float[] points = ppce.getMaster().getPoints();
			// The box is recentred on the port's y entry.
			ppce.getRectangle()[1] = points[1] - h / 2;
			ppce.getRectangle()[3] = points[1] + h / 2;

			if (grpComspecs.getChildren().size() > 0) {
				grpComspecs.getPoints()[1] = ppce.getRectangle()[1] + topIndent
				+ 8;
				grpComspecs.getPoints()[3] -= deleted_h;
				addElementToUpdate(grpComspecs);

				// The remaining entries are restacked from 8 below the group's y entry, each
				// centred in its own height. Example: group y 100 with two 16-high entries gives
				// 116 and 132.
				float next_y = grpComspecs.getPoints()[1] + 8;
				for (SubElement child : grpComspecs.getChildren()) {
					child.getPoints()[1] = next_y + child.getPoints()[3] / 2f;
					next_y = child.getPoints()[1] + child.getPoints()[3] / 2f;
					addElementToUpdate(child);
				}
			}
			addElementToUpdate(ppce);
		}
	}

	/**
	 * Lays out every behaviour box of a component. A saved box that still lies inside the
	 * component is left alone. A saved box outside it is moved in and keeps its size. A box with
	 * no saved data gets a fresh rectangle and a group layout. The component then grows so its
	 * bottom edge is at least 5 below each box.
	 */
	public void repositionSubContainerElement(ComponentTypeElement currentCTE, EditingContext context) {
		for (InternalBehaviorElement ibe : currentCTE.getInternalBehaviorElements()) {
			SElement ibElAdmin = getSElement(SElement.class, ibe);
			usedSElements.add(ibElAdmin);

			boolean isChildElementAdminUseful = true;
			if (ibElAdmin != null) {
				// The early continue also skips growing the component, so a saved box already
				// inside its parent changes nothing.
				if (Geometry.rectangleContainsRectangle(currentCTE.getRectangle(), ibe.getRectangle())) {
					continue;
				} else {
					isChildElementAdminUseful = false;
				}
			}
			if (context != null) {
				context.invalidate(ibe);
			}

			if (!isChildElementAdminUseful) {
				float[] oldRectangle = ibe.getRectangle();
				// The box moves by dx and dy and its width shrinks by dw, and its groups and their
				// entries are shifted by the same deltas so they stay aligned.
				float[] newRec = computeIBERectangle_MovingNewCTE(currentCTE, ibe);
				float adjust_y = oldRectangle[1] - newRec[1];
				float adjust_x = oldRectangle[0] - newRec[0];
				float adjust_w = oldRectangle[2] - oldRectangle[0] - (newRec[2] - newRec[0]);

				ibe.setPoints(newRec);
				for (SubElement sub : ibe.getSubContainerElements()) {
					sub.getPoints()[0] = sub.getPoints()[0] - adjust_x;
					sub.getPoints()[1] = sub.getPoints()[1] - adjust_y;
					sub.getPoints()[2] = sub.getPoints()[2] - adjust_w;
					addElementToUpdate(sub);

					for (SubElement child : sub.getChildren()) {
						child.getPoints()[0] = child.getPoints()[0] - adjust_x;
						child.getPoints()[1] = child.getPoints()[1] - adjust_y;
						child.getPoints()[2] = child.getPoints()[2] - adjust_w;
						addElementToUpdate(child);
					}
				}
			} else {
				// Clearing the points first means computeNewIBERectangle, which skips boxes with a
				// null rectangle, does not test this box against its own old position.
				ibe.setPoints(null);
				ibe.setPoints(computeNewIBERectangle(currentCTE));
				repositionSubContainerElement(ibe, context);

				if (ibe.getSubContainerElements().size() > 0) {
					SubElement lastSubEle = ibe.getSubContainerElements().get(ibe.getSubContainerElements().size() - 1);
					if (lastSubEle.getRectangle()[3] > ibe.getRectangle()[3]) {
						ibe.getRectangle()[3] = lastSubEle.getRectangle()[3] + 10;
					}
				}
			}
			addElementToUpdate(ibe);
			if (context != null) {
				context.invalidate(ibe);
			}

			// The component is invalidated before and after it grows, so both the old area and the
			// new area get repainted.
			if (ibe.getRectangle()[3] + 5 > currentCTE.getRectangle()[3]) {
				if (context != null) {
					context.invalidate(currentCTE);
				}
				currentCTE.getRectangle()[3] = ibe.getRectangle()[3] + 5;
				addElementToUpdate(currentCTE);
				if (context != null) {
					context.invalidate(currentCTE);
				}
			}
		}
	}

	/**
	 * Keeps the old box's size, narrowed to the component width minus 10 when wider, centred
	 * horizontally, and starting 40 below the component's top. It then moves down to 10 below any
	 * sibling box it intersects. Example: component {0,0,200,300} with a 120x60 box gives
	 * {40,40,160,100}. A sibling at {40,40,160,90} pushes it to y 100 to 160.
	 */
	private float[] computeIBERectangle_MovingNewCTE(ComponentTypeElement newCTE, InternalBehaviorElement oldIBE) {
		float[] parentRectangle = newCTE.getRectangle();
		float[] oldRectangle = oldIBE.getRectangle();
		float old_h = oldRectangle[3] - oldRectangle[1];
		float old_w = oldRectangle[2] - oldRectangle[0];
		float newCTE_w = newCTE.getRectangle()[2] - newCTE.getRectangle()[0];
		if (old_w > newCTE_w) {
			old_w = newCTE_w - 10;
		}
		// Only the component's top is used. The old box's y position is dropped.
		float y1 = newCTE.getRectangle()[1] + 40;
		float x1 = (parentRectangle[0] + parentRectangle[2]) / 2 - old_w / 2;
		float x2 = (parentRectangle[0] + parentRectangle[2]) / 2 + old_w / 2;
		float y2 = y1 + old_h;

		// The outer loop repeats the scan once per sibling, so a move that creates an overlap with
		// a sibling checked earlier is caught on the next round.
		for (int i = 0; i < newCTE.getInternalBehaviorElements().size(); i++) {
			for (InternalBehaviorElement ibe : newCTE.getInternalBehaviorElements()) {
				if (ibe.getRectangle() != null && !ibe.equals(oldIBE)) {
					if (Geometry.rectangleIntersectsRectangle(new float[] { x1, y1, x2, y2 }, ibe.getRectangle())) {
						y1 = ibe.getRectangle()[3] + 10;
						y2 = y1 + old_h;
					}
				}
			}
		}
		return new float[] { x1, y1, x2, y2 };
	}

	/**
	 * Stacks an interface's groups from the top. A new group is placed by computeSubElementPoint.
	 * Any group whose top is not exactly 10 below the previous group's bottom is moved there, so
	 * both gaps and overlaps are closed. An empty group is forced to height 16. A null context
	 * skips invalidation, which is the path build takes.
	 */
	private void repositionSubContainerElement(PortInterfaceElement portInterfaceElement, EditingContext context) {
		SubElement formerElement = null;
		/** Reposition all existing SubElements and children and ambient elements of the portInterfaceElement */
		for (SubElement sub : portInterfaceElement.getSubContainerElements()) {
			boolean needToUpdateSubElement = false;
			if (context != null) {
				context.invalidate(sub);
				context.invalidate(sub.getTextElement());
			}
			SElement subAdmin = getSElement(SElement.class, sub);
			usedSElements.add(subAdmin);
			if (subAdmin == null) {
				sub.setPoints(computeSubElementPoint(portInterfaceElement, formerElement));
				needToUpdateSubElement = true;
			}

			// if the former sub element (E.g. subCommunications) is too big, affecting the y1: must increase the y1 of the next sub Element
			if (formerElement != null && formerElement.getRectangle()[3] + 10 != sub.getRectangle()[1]) {
				// The next group's y entry is the previous y entry plus its height plus 10.
				sub.getPoints()[1] = formerElement.getPoints()[1] + formerElement.getPoints()[3] + 10;
				needToUpdateSubElement = true;
			}

			repositionSubElementChildren(sub, context);

			// increase the height of the subelement if needed:
			List<SubElement> children = sub.getChildren();
			if (children.size() > 0) {
				SubElement lastChild = children.get(children.size() - 1);
				float extent = lastChild.getRectangle()[3] - sub.getRectangle()[3];
				if (extent != 0) {
					sub.getPoints()[3] += extent;
					needToUpdateSubElement = true;
				}
			} else if (sub.getPoints()[3] != 16) {
				// An empty group is reset to the 16-high size of a bare group title.
				sub.getPoints()[3] = 16;
				needToUpdateSubElement = true;
			}
			if (needToUpdateSubElement) {
				addElementToUpdate(sub);
			}
			if (context != null) {
				context.invalidate(sub);
				context.invalidate(sub.getTextElement());
			}
			formerElement = sub;
		}
	}

	/**
	 * Stacks the children of the given sub element vertically below its top.
	 * 
	 * @param sub
	 * @param context
	 */
	public void repositionSubElementChildren(SubElement sub, EditingContext context) {
		// Stacks the entries 8 below the group's y entry. A new entry gets {x, y + 8, width, 16}
		// and moves the cursor by 16. A saved entry keeps its height, is centred at cursor plus
		// half its height, and moves the cursor by its height. Example: group y 100, then a new
		// entry and a 20-high saved entry, gives 116 and 134.
		float y_next = sub.getPoints()[1] + 8;
		for (SubElement child : sub.getChildren()) {
			float[] childPoints = new float[] { sub.getPoints()[0], y_next + 8,
					sub.getPoints()[2], 16 };
			if (context != null) {
				if (child.getPoints() != null) {
					context.invalidate(child);
					context.invalidate(child.getTextElement());
				}
			}
			SElement childAdmin = getSElement(SElement.class, child);
			usedSElements.add(childAdmin);
			// Null admin marks a new entry, so it takes its full points from the group's x and
			// width.
			if (childAdmin == null) {
				child.setPoints(childPoints);
				addElementToUpdate(child);
				y_next = y_next + 16;
			} else {
				// A saved entry changes only its y entry, and is queued for update only when that
				// value actually differs.
				if (child.getPoints()[1] != y_next + child.getPoints()[3] / 2) {
					child.getPoints()[1] = y_next + child.getPoints()[3] / 2;
					addElementToUpdate(child);
				}
				y_next = y_next + child.getPoints()[3];
			}
			if (context != null) {
				context.invalidate(child);
				context.invalidate(child.getTextElement());
				// Marking the entry as touched lets the property and reset actions update it too.
				context.getTouchedElements().add(child);
			}
		}
	}

	/**
	 * Same stacking as the interface variant, except that a group is moved only when it overlaps
	 * the previous one, so wider gaps are kept.
	 */
	public void repositionSubContainerElement(InternalBehaviorElement ibEl, EditingContext context) {
		SubElement formerElement = null;
		/** Reposition all existing SubElements and children and ambient elements of the internal behavior element */
		for (SubElement sub : ibEl.getSubContainerElements()) {
			boolean needToUpdateSubElement = false;
			if (context != null) {
				context.invalidate(sub);
				context.invalidate(sub.getTextElement());
			}

			SElement subAdmin = getSElement(SElement.class, sub);
			usedSElements.add(subAdmin);
			if (subAdmin == null) {
				sub.setPoints(computeSubElementPoint(ibEl, formerElement));
				needToUpdateSubElement = true;
			}

			// if the former sub element (E.g. subCommunications) is too big, affecting the y1: must increase the y1 of the next sub Element
			if (formerElement != null && formerElement.getRectangle()[3] > sub.getRectangle()[1]) {
				// Moves only a group that overlaps the previous group's bottom.
				sub.getPoints()[1] = formerElement.getPoints()[1] + formerElement.getPoints()[3] + 10;
				needToUpdateSubElement = true;
			}

			repositionSubElementChildren(sub, context);

			// increase the height of the subelement if needed:
			List<SubElement> children = sub.getChildren();
			if (children.size() > 0) {
				SubElement lastChild = children.get(children.size() - 1);
				float extent = lastChild.getRectangle()[3] - sub.getRectangle()[3];
				if (extent != 0) {
					sub.getPoints()[3] += extent;
					needToUpdateSubElement = true;
				}
			} else if (sub.getPoints()[3] != 16) {
				sub.getPoints()[3] = 16;
				needToUpdateSubElement = true;
			}
			if (needToUpdateSubElement) {
				addElementToUpdate(sub);
			}
			if (context != null) {
				context.invalidate(sub);
				context.invalidate(sub.getTextElement());
			}
			formerElement = sub;
		}
	}

	/**
	 * The title height is passed in here, so the first group sits below the detail box's title.
	 * Empty groups keep their height.
	 */
	private void repositionSubContainerElement(PortPrototypeContentElement detailEl, EditingContext context,
			float titleHeight) {
		SubElement formerElement = null;
		/** Reposition all existing SubElements and children and ambient elements of the portPrototypeDetailElement */
		for (SubElement sub : detailEl.getSubContainerElements()) {
			boolean needToUpdateSubElement = false;
			if (context != null) {
				context.invalidate(sub);
				context.invalidate(sub.getTextElement());
			}
			SElement subAdmin = getSElement(SElement.class, sub);
			usedSElements.add(subAdmin);
			if (subAdmin == null) {
				// New groups are placed using the given title height and the 5 gap of the
				// detail-box variant of computeSubElementPoint.
				sub.setPoints(computeSubElementPoint(detailEl, formerElement, titleHeight));
				needToUpdateSubElement = true;
			}

			// if the former sub element (E.g. subCommunications) is too big, affecting the y1: must increase the y1 of the next sub Element
			if (formerElement != null && formerElement.getRectangle()[3] > sub.getRectangle()[1]) {
				sub.getPoints()[1] = formerElement.getPoints()[1] + formerElement.getPoints()[3] + 10;
				needToUpdateSubElement = true;
			}

			repositionSubElementChildren(sub, context);

			// increase the height of the subelement if needed:
			List<SubElement> children = sub.getChildren();
			if (children.size() > 0) {
				SubElement lastChild = children.get(children.size() - 1);
				float extent = lastChild.getRectangle()[3] - sub.getRectangle()[3];
				if (extent != 0) {
					sub.getPoints()[3] += extent;
					needToUpdateSubElement = true;
				}
			}
			if (needToUpdateSubElement) {
				addElementToUpdate(sub);
			}
			if (context != null) {
				context.invalidate(sub);
				context.invalidate(sub.getTextElement());
			}
			formerElement = sub;
		}
	}

	/**
	 * Places the given new elements in the diagram, avoiding the elements already placed.
	 * 
	 * @param elements
	 * @param context
	 */
	public void reposition(List<Element> elements, EditingContext context) {

		// Sorts the new elements by kind. Ports, behaviours and connectors attached to existing
		// elements are then handled separately from brand-new ones.
		List<PortInterfaceElement> allNewPIEs = new ArrayList<PortInterfaceElement>();
		List<ComponentTypeElement> allNewCTEs = new ArrayList<ComponentTypeElement>();
		List<PortPrototypeElement> allNewPPEs = new ArrayList<PortPrototypeElement>();
		List<ConnectorElement> allNewConnections = new ArrayList<ConnectorElement>();
		List<InternalBehaviorElement> allNewInternalBehaviorElements = new ArrayList<InternalBehaviorElement>();

		for (Element e : elements) {
			if (e instanceof PortInterfaceElement) {
				allNewPIEs.add((PortInterfaceElement) e);
			} else if (e instanceof ComponentTypeElement) {
				allNewCTEs.add((ComponentTypeElement) e);
			} else if (e instanceof PortPrototypeElement) {
				PortPrototypeElement ppe = (PortPrototypeElement) e;
				allNewPPEs.add(ppe);
			} else if (e instanceof ConnectorElement) {
				allNewConnections.add((ConnectorElement) e);
			} else if (e instanceof InternalBehaviorElement) {
				allNewInternalBehaviorElements.add((InternalBehaviorElement) e);
			}
		}

		// Old components that gained ports: the new ports must fit among the existing ones rather
		// than be laid out from scratch.
		Set<ComponentTypeElement> allOldCTEsFromNewPPEs = new HashSet<ComponentTypeElement>();
		for (PortPrototypeElement ppe : allNewPPEs) {
			ComponentTypeElement cte = ppe.getParent();
			if (!allNewCTEs.contains(cte)) {
				allOldCTEsFromNewPPEs.add(cte);
			}
		}

		Set<ComponentTypeElement> allOldCTEsFromNewIBEs = new HashSet<ComponentTypeElement>();
		for (InternalBehaviorElement ibe : allNewInternalBehaviorElements) {
			ComponentTypeElement cte = ibe.getParent();
			if (!allNewCTEs.contains(cte)) {
				allOldCTEsFromNewIBEs.add(cte);
			}
		}

		// New connectors whose port is not new. Their port stays put, so only the route to the
		// interface needs recomputing.
		List<ConnectorElement> allChangedConnections = new ArrayList<ConnectorElement>();
		for (ConnectorElement con : allNewConnections) {
			if (!allNewPPEs.contains(con.getSource())) {
				allChangedConnections.add(con);
			}
		}

		/** find all old elements in the same diagram, including old ComponentTypeElement, PortInterfaceElement */
		List<PortInterfaceElement> allOldPIEs = new ArrayList<PortInterfaceElement>();
		List<ComponentTypeElement> allOldCTEs = new ArrayList<ComponentTypeElement>();
		for (Element ele : getElements()) {
			if (ele instanceof PortInterfaceElement) {
				if (!allNewPIEs.contains((PortInterfaceElement) ele)) {
					allOldPIEs.add((PortInterfaceElement) ele);
				}
			} else if (ele instanceof ComponentTypeElement) {
				if (!allNewCTEs.contains((ComponentTypeElement) ele)) {
					allOldCTEs.add((ComponentTypeElement) ele);
				}
			}
		}

		// Three columns: interfaces on the left at the margin, components 90 past the widest
		// interface, and interfaces again 90 past the widest component. Example: margin 40, widest
		// interface 150 and widest component 200 give x positions 40, 280 and 570.
		int maxWidthOfCTE = getMaxDefaultWidthOfComponentType();
		int maxWidthOfPIE = getMaxDefaultWidthOfPortInterface();

		int leftIndent = 40;
		if (this instanceof ComponentTypeDiagram30ForOneSWC) {
			leftIndent = 20;
		}

		// The y positions start at 50 in every column.
		float[] point1 = { leftIndent, 50 };
		float[] point2 = { point1[0] + maxWidthOfPIE + 90, 50 };
		float[] point3 = { point2[0] + maxWidthOfCTE + 90, 50 };

		/** Place all new PortInterfaceElements */
		int numberOfNewPIEs = allNewPIEs.size();
		int i = 0;
		// Alternates the left and right interface columns. A placed interface is removed from
		// allNewPIEs and increments i. A slot that collides with an old interface only moves that
		// column's cursor, so the next pass tries again lower down.
		while (i < numberOfNewPIEs) {
			// First, take consecutively one portInterfaceElement in the allNewPIEs then put it in the left side and move to the right
			PortInterfaceElement pie1 = null;
			// With new components present, findSuitablePIE picks an interface that a component
			// with many ports connects to, which places related interfaces near each other.
			if (allNewCTEs.size() == 0) { // in case of no new component type: just put all port interface element together in the left side of the page
				pie1 = allNewPIEs.get(0);
			} else {
				pie1 = findSuitablePIE(allNewPIEs, allNewCTEs);
			}

			float pie1Width = 130;
			float pie1Height = 100;
			if(pie1 != null){
				pie1Width = getDefaultWidth(pie1.getModel());
				pie1Height = getDefaultHeight(pie1.getModel());
			}				
			// The candidate slot is at the column cursor, sized from the interface's preference
			// defaults. The 130 and 100 fallbacks apply only when no interface was found.
			float[] pie1Rec = { point1[0], point1[1], point1[0] + pie1Width, point1[1] + pie1Height };

			boolean overlap1 = false;
			float overlap1_y2 = 0;
			// isOverlap compares only the top-left corners, within the candidate's height.
			for (PortInterfaceElement oldPIE : allOldPIEs) {
				if (isOverlap(pie1Rec, oldPIE.getRectangle(), pie1Height)) {
					overlap1 = true;
					overlap1_y2 = oldPIE.getRectangle()[3];
					break;
				}
			}

			// add PortInterfaceElement1:
			if (!overlap1 && pie1 != null) {
				if (context != null) {
					context.invalidate(pie1);
				}
				pie1.setPoints(pie1Rec);

				repositionSubContainerElement(pie1, context);

				if (pie1.getSubContainerElements().size() > 0) {
					SubElement lastSubEle = pie1.getSubContainerElements().get(pie1.getSubContainerElements().size() - 1);
					if (lastSubEle.getRectangle()[3] + 10 > pie1.getRectangle()[3]) {
						pie1.getRectangle()[3] = lastSubEle.getRectangle()[3] + 10;
					}
				}
				if (context != null) {
					context.invalidate(pie1);
				}

				i++;
				addElementToUpdate(pie1);
				// Each placed interface steps the left column 20 further left and 30 below itself,
				// which gives a staircase.
				point1[0] = point1[0] - 20;
				point1[1] = pie1.getRectangle()[3] + 30;
				allNewPIEs.remove(pie1);
			} else {
				// After a collision the cursor moves 30 below the old interface and the same step
				// to the left is applied.
				point1[0] = point1[0] - 20;
				point1[1] = overlap1_y2 + 30;
			}

			// if still existed other PortInterfaceElements, put the next portInterfaceElement into the right side.
			if (i < numberOfNewPIEs) { 

				// The right column follows the same rule, but steps 20 to the right.
				PortInterfaceElement pie2 = null;
				if (allNewCTEs.size() == 0) { // in case of no new component type: just put all port interface element together in the right side of the page
					pie2 = allNewPIEs.get(0);
				} else {
					pie2 = findSuitablePIE(allNewPIEs, allNewCTEs);
				}

				float pie2Width = 130;
				float pie2Height = 100;
				if(pie2 != null){
					pie2Width = getDefaultWidth(pie2.getModel());
					pie2Height = getDefaultHeight(pie2.getModel());
				}				
				float[] pie2Rec = { point3[0], point3[1], point3[0] + pie2Width, point3[1] + pie2Height };

				boolean overlap2 = false;
				float overlap2_y2 = 0;
				for (PortInterfaceElement oldPIE : allOldPIEs) {
					if (isOverlap(pie2Rec, oldPIE.getRectangle(), pie2Height)) {
						overlap2 = true;
						overlap2_y2 = oldPIE.getRectangle()[3];
						break;
					}
				}

				// add PortInterfaceElement2:
				if (!overlap2 && pie2 != null) {
					if (context != null) {
						context.invalidate(pie2);
					}
					pie2.setPoints(pie2Rec);

					repositionSubContainerElement(pie2, context);

					if (pie2.getSubContainerElements().size() > 0) {
						SubElement lastSubEle = pie2.getSubContainerElements().get(pie2.getSubContainerElements().size() - 1);
						if (lastSubEle.getRectangle()[3] + 10 > pie2.getRectangle()[3]) {
							pie2.getRectangle()[3] = lastSubEle.getRectangle()[3] + 10;
						}
					}

					if (context != null) {
						context.invalidate(pie2);
					}
					i++;
					addElementToUpdate(pie2);
					// 20 to the right and 30 below the interface just placed.
					point3[0] = point3[0] + 20;
					point3[1] = pie2.getRectangle()[3] + 30;
					allNewPIEs.remove(pie2);
				} else {
					point3[0] = point3[0] + 20;
					point3[1] = overlap2_y2 + 30;
				}
			}
		}

		/** Place all new ComponentTypeElements */
		int numberOfNewCTEs = allNewCTEs.size();
		// Components are placed in the middle column, those with the most ports first.
		for (int cte_num = 0; cte_num < numberOfNewCTEs; cte_num++) {
			// Take the most built-up ComponentType in the allNewCTEs:
			ComponentTypeElement currentCTE = findCTEWithMostPPEs(allNewCTEs);

			int currentCTWidth = getDefaultWidth(currentCTE.getModel());
			int currentCTHeight = getDefaultHeight(currentCTE.getModel());
			float[] cteRec = { point2[0], point2[1], point2[0] + currentCTWidth, point2[1] + currentCTHeight };

			// Repeated up to once per old component, so a slot pushed below one old component is
			// checked again against all the others.
			for (int j = 0; j < allOldCTEs.size(); j++) {
				boolean overlap = false;
				for (ComponentTypeElement oldCTE : allOldCTEs) {// check overlap with elements from previous diagram
					if (isOverlap(cteRec, oldCTE.getRectangle(), currentCTHeight)) {
						cteRec[1] = oldCTE.getRectangle()[3] + 30;
						cteRec[3] = cteRec[1] + currentCTHeight;
						overlap = true;
						break;
					}
				}
				if (!overlap) {
					break;
				}
			}

			if (context != null) {
				context.invalidate(currentCTE);
			}
			currentCTE.setRectangle(cteRec);
			addElementToUpdate(currentCTE);
			if (context != null) {
				context.invalidate(currentCTE);
			}

			repositionSubContainerElement(currentCTE, context);
			allNewCTEs.remove(currentCTE);

			// Place all PortPrototypeElements of the currentCTE
			List<PortPrototypeElement> leftup_zone = new ArrayList<PortPrototypeElement>();
			List<PortPrototypeElement> leftdown_zone = new ArrayList<PortPrototypeElement>();
			List<PortPrototypeElement> rightup_zone = new ArrayList<PortPrototypeElement>();
			List<PortPrototypeElement> rightdown_zone = new ArrayList<PortPrototypeElement>();

			for (PortPrototypeElement ppe : currentCTE.getPortPrototypeElements()) {
				if (!allNewPPEs.contains(ppe)) { // check if it is a new PPE ?
					continue;
				}
				ConnectorElement connectorElement = ppe.getConnectionElements().size() > 0 ? ppe.getConnectionElements().get(0)
						: null;
				PortInterfaceElement currentPIE = (connectorElement != null) ? (PortInterfaceElement) connectorElement
						.getTarget() : null;

				// A port with no connector, or whose interface's left edge lies right of the
				// component's left edge, goes to the right side. All other ports go left. Within
				// each side, provided ports come before required ports.
				if (currentPIE == null || currentCTE.getRectangle()[0] < currentPIE.getRectangle()[0]) { // put the alone portPrototype into the right side
					// of the component type
					if (ppe.getModel() instanceof PPortPrototype) {
						rightup_zone.add(ppe);
					} else {
						rightdown_zone.add(ppe);
					}
				} else {
					if (ppe.getModel() instanceof PPortPrototype) {
						leftup_zone.add(ppe);
					} else {
						leftdown_zone.add(ppe);
					}
				}
			}

			// The required height is the larger side's port count times 21, plus 72. Example: 3
			// ports on the left and 5 on the right give 5*21+72 = 177.
			int maxPort = Math.max(leftup_zone.size() + leftdown_zone.size(), rightup_zone.size() + rightdown_zone.size());
			float newHeight = maxPort * 21 + 40
			+ 32;
			if (newHeight > currentCTHeight) {// if the height of the currentCTE is too small to include all portprototypes
				if (context != null) {
					context.invalidate(currentCTE);
				}
				currentCTE.getRectangle()[3] += newHeight - currentCTHeight; // change the y2 value of currentCTE
				addElementToUpdate(currentCTE);
				point2[1] = cteRec[3] + 30; // change the y1 value of the next currentCTE
				if (context != null) {
					context.invalidate(currentCTE);
				}
			}

			// Provided ports are placed first, then required ports, down each edge.
			leftup_zone.addAll(leftdown_zone); // concatenate left up zone and left down zone
			rightup_zone.addAll(rightdown_zone);

			repositionPPE_LeftZone(currentCTE, leftup_zone, true, context);
			repositionPPE_RightZone(currentCTE, rightup_zone, true, context);

			// The next component starts 30 below this one's final bottom, after the port placement
			// may have grown it.
			point2[1] = currentCTE.getRectangle()[3] + 30;
		}

		/** Place all new PortPrototypeElements into empty port zones of the old ComponentTypeElements */
		for (ComponentTypeElement currentCTE : allOldCTEsFromNewPPEs) {
			// Old components that gained ports use the same side rule, but the placement avoids
			// the ports already there.
			List<PortPrototypeElement> leftup_zone = new ArrayList<PortPrototypeElement>();
			List<PortPrototypeElement> leftdown_zone = new ArrayList<PortPrototypeElement>();
			List<PortPrototypeElement> rightup_zone = new ArrayList<PortPrototypeElement>();
			List<PortPrototypeElement> rightdown_zone = new ArrayList<PortPrototypeElement>();
			for (PortPrototypeElement ppe : currentCTE.getPortPrototypeElements()) {
				if (!allNewPPEs.contains(ppe)) { // add new PortPrototype to the empty port zone in case it is small
					continue;
				}
				ConnectorElement connectorElement = ppe.getConnectionElements().size() > 0 ? ppe.getConnectionElements().get(0)
						: null;
				PortInterfaceElement currentPIE = (connectorElement != null) ? (PortInterfaceElement) connectorElement
						.getTarget() : null;
						if (currentPIE == null || currentCTE.getRectangle()[0] < currentPIE.getRectangle()[0]) { // put the alone portPrototype into
							// the right side of the component type
							if (ppe.getModel() instanceof PPortPrototype) {
								rightup_zone.add(ppe);
							} else {
								rightdown_zone.add(ppe);
							}
						} else {
							if (ppe.getModel() instanceof PPortPrototype) {
								leftup_zone.add(ppe);
							} else {
								leftdown_zone.add(ppe);
							}
						}
			}

			leftup_zone.addAll(leftdown_zone); // concatenate left up zone and left down zone
			rightup_zone.addAll(rightdown_zone);

			// false switches on the overlap avoidance against existing ports.
			repositionPPE_LeftZone(currentCTE, leftup_zone, false, context);
			repositionPPE_RightZone(currentCTE, rightup_zone, false, context);
		}

		/** Adjust the changed connections, whose source isn't a new PortPrototypeElement */
		for (ConnectorElement con : allChangedConnections) {
			// The interface end is chosen from where the port lies relative to the box. With the
			// port left of the box, the end is the top-right corner if the port is above, the
			// bottom-right corner if below, and otherwise the left edge at the port's y. With the
			// port to the right it is mirrored: top-left corner, bottom-left corner, or the right
			// edge.
			PortPrototypeElement ppe = con.getSource();
			PortInterfaceElement currentPIE = (PortInterfaceElement) con.getTarget(); // get the target point of the new
			// connectorElement: the targetPIE
			float[] ppe_conPoint = ppe.getConnectionPoint(); // also get the old source connection point

			float[] pie_conPoint = (float[]) null;
			float[] pie_rec = currentPIE.getRectangle();

			// Identify the position of conPoint to adjust the connectorElement according to new position:
			if (ppe_conPoint[0] < pie_rec[0]) {
				if (ppe_conPoint[1] < pie_rec[1]) {// if connection point is on the top left of the portInterfaceElement 
					pie_conPoint = new float[] { pie_rec[2], pie_rec[1] };
				} else if (ppe_conPoint[1] > pie_rec[3]) {// if connection point is on the down left of the portInterfaceElement 
					pie_conPoint = new float[] { pie_rec[2], pie_rec[3] };
				} else {
					pie_conPoint = new float[] { pie_rec[0], ppe_conPoint[1] };
				}
			} else {
				if (ppe_conPoint[1] < pie_rec[1]) {// if connection point is on the top right of the portInterfaceElement 
					pie_conPoint = new float[] { pie_rec[0], pie_rec[1] };
				} else if (ppe_conPoint[1] > pie_rec[3]) {// if connection point is on the down right of the portInterfaceElement 
					pie_conPoint = new float[] { pie_rec[0], pie_rec[3] };
				} else {
					pie_conPoint = new float[] { pie_rec[2], ppe_conPoint[1] };
				}
			}
			if (context != null) {
				context.invalidate(con);
			}
			// Routes an orthogonal path between the two ends, keeping 30 clear of each box.
			con.setPolyline(Manhattan.routeFor2Rects(ppe_conPoint, ppe.getRectangle(), 30, pie_conPoint, pie_rec, 30));
			addElementToUpdate(con);
			if (context != null) {
				context.invalidate(con);
			}
		}

		// Old components that gained behaviours lay them out again; saved boxes that still fit are
		// left alone.
		for (ComponentTypeElement cte : allOldCTEsFromNewIBEs) {
			repositionSubContainerElement(cte, context);
		}
	}

	/**
	 * The column widths come from the preference settings, not from the elements actually present.
	 */
	public int getMaxDefaultWidthOfPortInterface() {
		return PreferenceValueUtils.eINSTANCE.getMaxDefaultWidthOfPortInterface();
	}

	public int getMaxDefaultWidthOfComponentType() {
		return PreferenceValueUtils.eINSTANCE.getMaxDefaultWidthOfComponentType();
	}

	/**
	 * The second-direction preference size is the height and the first-direction size is the
	 * width, both looked up for the given model object.
	 */
	public int getDefaultHeight(Object model) {
		return PreferenceValueUtils.eINSTANCE.getSecondDirectionSize(model);
		
	}

	public int getDefaultWidth(Object model) {
		return PreferenceValueUtils.eINSTANCE.getFirstDirectionSize(model);
		
	}

	/**
	 * Returns an unplaced interface that is connected to the component with the most ports,
	 * checking each port's first connector. When there is none, it moves on to the next-largest
	 * component. Falls back to the first unplaced interface. The scan stops at the first candidate
	 * with no ports, since every remaining one has no more.
	 */
	private PortInterfaceElement findSuitablePIE(List<PortInterfaceElement> allNewPIEs,
			List<ComponentTypeElement> allNewCTEs) {
		// The list is assumed to be non-empty, since get(0) throws otherwise.
		PortInterfaceElement pie = allNewPIEs.get(0);
		List<ComponentTypeElement> allCTEs = new ArrayList<ComponentTypeElement>();
		allCTEs.addAll(allNewCTEs);
		
		int size = allCTEs.size();
		for (int j = 0; j < size; j++) {
			// Works on a copy, so removing candidates leaves the caller's list intact.
			ComponentTypeElement cte_candidate = findCTEWithMostPPEs(allCTEs);
			if (cte_candidate.getPortPrototypeElements().size() <= 0) {
				break;
			}
			boolean pie_found = false;
			for (PortPrototypeElement ppe : cte_candidate.getPortPrototypeElements()) {
				if (ppe.getConnectionElements().size() == 0) {
					continue;
				}
				ConnectorElement connectorElement = ppe.getConnectionElements().get(0);
				// A connector whose interface was already placed is skipped, because placed
				// interfaces are removed from allNewPIEs.
				if (allNewPIEs.contains(connectorElement.getTarget())) {
					pie = (PortInterfaceElement)connectorElement.getTarget();
					pie_found = true;
					break;
				}
			}

			if (pie_found) {
				return pie;
			}
			allCTEs.remove(cte_candidate);
		}
		return pie;
	}

	/**
	 * Needs a non-empty list. Because the test is >=, ties go to the later element. Example: port
	 * counts [3,5,5] pick the third.
	 */
	private ComponentTypeElement findCTEWithMostPPEs(List<ComponentTypeElement> allCTEs) {
		ComponentTypeElement cte_candidate = allCTEs.get(0);
		for (ComponentTypeElement cte : allCTEs) {
			// The comparison counts all ports, not only new ones.
			if (cte.getPortPrototypeElements().size() >= cte_candidate.getPortPrototypeElements().size()) {
				cte_candidate = cte;
			}
		}
		return cte_candidate;
	}

	/**
	 * This is not a full rectangle test. Only the first two coordinates are compared, which is the
	 * top-left corner for rectangles and the position for ports. It reports an overlap when both
	 * differ by less than offset. Example: (40,50) and (60,120) overlap with offset 100 but not
	 * with 60, since dy is 70.
	 */
	private boolean isOverlap(float[] p1, float[] p2, float offset) {
		if (Math.abs(p1[0] - p2[0]) < offset && Math.abs(p1[1] - p2[1]) < offset) {
			return true;
		}
		return false;
	}

	/**
	 * Stacks ports down the component's left edge, starting 100 below its top, each centred in a
	 * slot as tall as its default detail box plus 5. Example: top 50 with heights 20 and 30 puts
	 * the ports at y 160 and 190, and leaves the cursor at 210.
	 */
	public void repositionPPE_LeftZone(ComponentTypeElement currentCTE, List<PortPrototypeElement> left_zone,
			boolean isNewCTE, EditingContext context) {
		// x stays on the component's left edge for every port.
		float[] left_zone_point = new float[] { currentCTE.getRectangle()[0], currentCTE.getRectangle()[1] + 100 };
		for (PortPrototypeElement ppe : left_zone) {
			float realHeight = ppe.computeDefaultDetailElementHeight(this);
			// distance between 2 consecutive port prototypes
			float port_y_distance = realHeight + 5;

			// The cursor moves half the slot height down to reach the port's centre.
			left_zone_point[1] += realHeight / 2f;
			float[] point = new float[2];
			System.arraycopy(left_zone_point, 0, point, 0, 2);

			if (!isNewCTE) {
				// For existing components, the port moves below any other port whose position lies
				// within offset. The scan is repeated up to once per port so chains of pushes
				// settle.
				for (int i = 0; i < currentCTE.getPortPrototypeElements().size(); i++) { // prevent the old ppe from being overlapped by new ppe
					for (PortPrototypeElement old_ppe : currentCTE.getPortPrototypeElements()) {
						if (old_ppe.equals(ppe)) {
							continue;
						}
						if (old_ppe.getPoints() == null) {
							continue;
						}
						// offset is the larger of this port's slot and the other port's visible
						// detail-box height, so the detail boxes do not overlap.
						float offset = port_y_distance;
						PortPrototypeContentElement old_detailElement = old_ppe.getDetailElement();
						if (old_detailElement != null && old_detailElement.isVisible()
								&& old_detailElement.getRectangle() != null) {
							offset = Math.max(port_y_distance, old_detailElement.getRectangle()[3]
							                                                                    - old_detailElement.getRectangle()[1]);
						}
						if (isOverlap(old_ppe.getPoints(), point, offset)) {
							point[1] = old_ppe.getPoints()[1] + offset;
							break;
						}
					}
				}
			}

			// The component grows so its bottom edge is at least 5 below the port's slot.
			if (point[1] + realHeight / 2f + 5 > currentCTE.getRectangle()[3]) {
				if (context != null) {
					context.invalidate(currentCTE);
				}
				currentCTE.getRectangle()[3] = point[1] + realHeight / 2f + 5;
				addElementToUpdate(currentCTE);
				if (context != null) {
					context.invalidate(currentCTE);
				}
			}

			if (context != null) {
				context.invalidate(ppe);
				context.invalidate(ppe.getDetailElement());
			}
			ppe.setPoints(point);

			PortPrototypeContentElement detailElement = ppe.getDetailElement();
			SElement detailElAdmin = getSElement(SElement.class, detailElement);
			usedSElements.add(detailElAdmin);
			// A saved detail box keeps its geometry. Only a new one gets the default rectangle and
			// group layout, and it grows to 5 below its last group.
			if (detailElAdmin == null) {
				float[] detailRectangle = ppe.computePortPrototypeDetailElementDefaultRectangle(realHeight, this);
				detailElement.setRectangle(detailRectangle);

				int defaultHeight = detailElement.getDefaultTitleHeight();
				repositionSubContainerElement(ppe.getDetailElement(), context, defaultHeight);

				if (detailElement.getSubContainerElements().size() > 0) {
					SubElement lastSubEle = detailElement.getSubContainerElements().get(
							detailElement.getSubContainerElements().size() - 1);
					if (lastSubEle.getRectangle()[3] + 5 > detailElement.getRectangle()[3]) {
						detailElement.getRectangle()[3] = lastSubEle.getRectangle()[3] + 5;
					}
				}
				addElementToUpdate(detailElement);
			}

			addElementToUpdate(ppe);
			if (context != null) {
				context.invalidate(ppe);
				context.invalidate(ppe.getDetailElement());
			}

			left_zone_point[1] = point[1] + realHeight / 2f + 5;

			// Only the first connector of a port is rerouted. The interface end goes to the top or
			// bottom centre when the port lies above or below the box, and otherwise to the box's
			// right edge at the port's y, facing the left side of the component.
			ConnectorElement currentConnector = (ppe.getConnectionElements().size() > 0) ? ppe.getConnectionElements()
					.get(0) : null;
					if (currentConnector == null) {
						continue;
					}
					PortInterfaceElement currentPIE = (PortInterfaceElement) currentConnector.getTarget();

					float[] ppe_conPoint = ppe.getConnectionPoint();
					float[] pie_conPoint = (float[]) null;
					float[] pie_rec = currentPIE.getRectangle();
					// pie_rec is {x1,y1,x2,y2}, so the first two cases attach at the middle of the
					// top or bottom edge.
					if (ppe_conPoint[1] < pie_rec[1]) {// if connection point is on the up side of the portInterfaceElement 
						pie_conPoint = new float[] { (pie_rec[0] + pie_rec[2]) / 2f, pie_rec[1] };
					} else if (ppe_conPoint[1] > pie_rec[3]) {// if connection point is on the down side of the portInterfaceElement 
						pie_conPoint = new float[] { (pie_rec[0] + pie_rec[2]) / 2f, pie_rec[3] };
					} else {
						pie_conPoint = new float[] { pie_rec[2], ppe_conPoint[1] };
					}
					if (context != null) {
						context.invalidate(currentConnector);
					}
					currentConnector.setPolyline(Manhattan.routeFor2Rects(ppe_conPoint, ppe.getRectangle(), 30, pie_conPoint,
							currentPIE.getRectangle(), 30));
					addElementToUpdate(currentConnector);
					if (context != null) {
						context.invalidate(currentConnector);
					}
		}
	}

	/**
	 * Mirror of repositionPPE_LeftZone along the component's right edge. Ports that are level with
	 * their interface connect to its left edge.
	 */
	private void repositionPPE_RightZone(ComponentTypeElement currentCTE, List<PortPrototypeElement> right_zone,
			boolean isNewCTE, EditingContext context) {
		// x stays on the component's right edge.
		float[] right_zone_point = new float[] { currentCTE.getRectangle()[2], currentCTE.getRectangle()[1] + 100 };
		for (PortPrototypeElement ppe : right_zone) // right up zone
		{
			float realHeight = ppe.computeDefaultDetailElementHeight(this);
			// distance between 2 consecutive port prototypes
			float port_y_distance = realHeight + 5;
			right_zone_point[1] += realHeight / 2f;
			float[] point = new float[2];
			System.arraycopy(right_zone_point, 0, point, 0, 2);

			if (!isNewCTE) {
				for (int i = 0; i < currentCTE.getPortPrototypeElements().size(); i++) { // prevent the old ppe from being overlapped by new ppe
					for (PortPrototypeElement old_ppe : currentCTE.getPortPrototypeElements()) {
						if (old_ppe.equals(ppe)) {
							continue;
						}
						if (old_ppe.getPoints() == null) {
							continue;
						}
						float offset = port_y_distance;
						PortPrototypeContentElement old_detailElement = old_ppe.getDetailElement();
						if (old_detailElement != null && old_detailElement.isVisible()
								&& old_detailElement.getRectangle() != null) {
							offset = Math.max(port_y_distance, old_detailElement.getRectangle()[3]
							                                                                    - old_detailElement.getRectangle()[1]);
						}

						if (isOverlap(old_ppe.getPoints(), point, offset)) {
							point[1] = old_ppe.getPoints()[1] + offset;
							break;
						}
					}
				}
			}

			if (point[1] + realHeight / 2f + 5 > currentCTE.getRectangle()[3]) {
				if (context != null) {
					context.invalidate(currentCTE);
				}
				currentCTE.getRectangle()[3] = point[1] + realHeight / 2f + 5;
				addElementToUpdate(currentCTE);
				if (context != null) {
					context.invalidate(currentCTE);
				}
			}
			if (context != null) {
				context.invalidate(ppe);
				context.invalidate(ppe.getDetailElement());
			}
			ppe.setPoints(point);

			PortPrototypeContentElement detailElement = ppe.getDetailElement();
			SElement detailElAdmin = getSElement(SElement.class, detailElement);
			usedSElements.add(detailElAdmin);
			if (detailElAdmin == null) {
				float[] detailRectangle = ppe.computePortPrototypeDetailElementDefaultRectangle(realHeight, this);
				detailElement.setRectangle(detailRectangle);

				int defaultHeight = detailElement.getDefaultTitleHeight();
				repositionSubContainerElement(ppe.getDetailElement(), context, defaultHeight);

				if (detailElement.getSubContainerElements().size() > 0) {
					SubElement lastSubEle = detailElement.getSubContainerElements().get(
							detailElement.getSubContainerElements().size() - 1);
					if (lastSubEle.getRectangle()[3] + 5 > detailElement.getRectangle()[3]) {
						detailElement.getRectangle()[3] = lastSubEle.getRectangle()[3] + 5;
					}
				}
				addElementToUpdate(detailElement);
			}

			addElementToUpdate(ppe);
			if (context != null) {
				context.invalidate(ppe);
				context.invalidate(ppe.getDetailElement());
			}

			right_zone_point[1] = point[1] + realHeight / 2f + 5;

			ConnectorElement currentConnector = (ppe.getConnectionElements().size() > 0) ? ppe.getConnectionElements()
					.get(0) : null;
					if (currentConnector == null) {
						continue;
					}
					PortInterfaceElement currentPIE = (PortInterfaceElement) currentConnector.getTarget();

					float[] ppe_conPoint = ppe.getConnectionPoint();
					float[] pie_conPoint = (float[]) null;
					float[] pie_rec = currentPIE.getRectangle();
					if (ppe_conPoint[1] < pie_rec[1]) {// if connection point is on the up side of the portInterfaceElement 
						pie_conPoint = new float[] { (pie_rec[0] + pie_rec[2]) / 2f, pie_rec[1] };
					} else if (ppe_conPoint[1] > pie_rec[3]) {// if connection point is on the down side of the portInterfaceElement 
						pie_conPoint = new float[] { (pie_rec[0] + pie_rec[2]) / 2f, pie_rec[3] };
					} else {
						// Connects to the interface's left edge, since right-side ports face
						// interfaces that lie further right.
						pie_conPoint = new float[] { pie_rec[0], ppe_conPoint[1] };
					}
					if (context != null) {
						context.invalidate(currentConnector);
					}
					currentConnector.setPolyline(Manhattan.routeFor2Rects(ppe_conPoint, ppe.getRectangle(), 30, pie_conPoint,
							currentPIE.getRectangle(), 30));
					addElementToUpdate(currentConnector);
					if (context != null) {
						context.invalidate(currentConnector);
					}
		}
	}

	/**
	 * Creates a titled group with a null model object and matches it against saved data like the
	 * other elements. It is put into element_Layer, but callers must add it to the container's
	 * sub-container list themselves.
	 */
	protected SubElement createSubContainerElement(String name, ContainerElement containerElement,
			List<Element> element_Layer, SubElement formerElement) {

		// The name is the label shown as the group title.
		SubElement grpElement = new SubElement(null, (ContainerElement) containerElement, name, true);
		SElement grpDataElementAdmin = getSElement(SElement.class, grpElement);
		if (grpDataElementAdmin != null) {
			grpElement.refreshDisplay(grpDataElementAdmin);
			usedSElements.add(grpDataElementAdmin);
		}// if it's a new object from diagram
		else {
			addElementToAdd(grpElement);
		}
		// The group enters the element layer before its entries, which the callers add after it.
		element_Layer.add(grpElement);
		return grpElement;
	}

	/**
	 * Sizes a new behaviour box from the preferences for the internal behaviour label, narrowed to
	 * the component width minus 10 when wider. It is centred horizontally, starts 40 below the
	 * component's top, and moves down to 10 below any sibling it intersects.
	 */
	public float[] computeNewIBERectangle(ComponentTypeElement componentTypeElement) {
		float[] parentRectangle = componentTypeElement.getRectangle();
		float y1 = componentTypeElement.getRectangle()[1] + 40;
		// Width is the first-direction preference size and height the second-direction size.
		float default_w = PreferenceValueUtils.eINSTANCE.getFirstDirectionSize(PreferenceMessages.Element_IB_label);
		int default_H  = PreferenceValueUtils.eINSTANCE.getSecondDirectionSize(PreferenceMessages.Element_IB_label);
		
		float cte_w = componentTypeElement.getRectangle()[2] - componentTypeElement.getRectangle()[0];
		// Example: with a 200-wide component and a 250 default, the width becomes 190.
		if (default_w > cte_w) {
			default_w = cte_w - 10;
		}
		float x1 = (parentRectangle[0] + parentRectangle[2]) / 2 - default_w / 2;
		float x2 = (parentRectangle[0] + parentRectangle[2]) / 2 + default_w / 2;
		float y2 = y1 + default_H;

		// Boxes with a null rectangle are skipped, which is why repositionSubContainerElement
		// clears a box's points before calling this.
		for (int i = 0; i < componentTypeElement.getInternalBehaviorElements().size(); i++) // always prevent 2
			// InternalBehavior
			// from being
			// overlapped
		{
			for (InternalBehaviorElement ibe : componentTypeElement.getInternalBehaviorElements()) {
				if (ibe.getRectangle() == null) {
					continue;
				}
				if (Geometry.rectangleIntersectsRectangle(new float[] { x1, y1, x2, y2 }, ibe.getRectangle())) {
					y1 = ibe.getRectangle()[3] + 10;
					y2 = y1 + default_H;
				}
			}
		}
		return new float[] { x1, y1, x2, y2 };
	}

	/**
	 * Returns {x1 + 10, y, box width - 20, 16}. y is 8 below the title for the first group, and 10
	 * below the previous group's y entry plus its height otherwise. Example: interface
	 * {40,50,190,...} with a 20 title gives {50,78,130,16}.
	 */
	public float[] computeSubElementPoint(PortInterfaceElement portInterfaceElement, SubElement formerElement) {
		float y1;
		// For a following group the previous group's y entry and height decide the spacing, not
		// its rectangle.
		if (formerElement != null) {
			y1 = formerElement.getPoints()[1] + formerElement.getPoints()[3] + 10;
		} else {
			y1 = portInterfaceElement.getRectangle()[1] + portInterfaceElement.getDefaultTitleHeight()
			+ 8;
		}
		// The 10 margin on each side gives a width 20 less than the box.
		float[] grpDataElementPoints = new float[] {
				portInterfaceElement.getRectangle()[0] + 10,
				y1,
				portInterfaceElement.getRectangle()[2] - portInterfaceElement.getRectangle()[0]
				                                                                            - 20,
				                                                                            16 };
		return grpDataElementPoints;
	}

	/**
	 * Same rule as the interface variant, using the behaviour box's title height.
	 */
	private float[] computeSubElementPoint(InternalBehaviorElement ibEl, SubElement formerElement) {
		float y1;
		if (formerElement != null) {
			y1 = formerElement.getPoints()[1] + formerElement.getPoints()[3] + 10;
		} else {
			y1 = ibEl.getRectangle()[1] + ibEl.getDefaultTitleHeight()
			+ 8;
		}
		float[] grpDataElementPoints = new float[] { ibEl.getRectangle()[0] + 10,
				y1,
				ibEl.getRectangle()[2] - ibEl.getRectangle()[0] - 20,
				16 };
		return grpDataElementPoints;
	}

	/**
	 * The detail-box variant takes the title height from the caller and uses a 5 gap between
	 * groups instead of 10.
	 */
	private float[] computeSubElementPoint(PortPrototypeContentElement detailEl, SubElement formerElement,
			float titleHeight) {
		float y1;
		if (formerElement != null) {
			// The gap is 5 here and 10 in the other two variants.
			y1 = formerElement.getPoints()[1] + formerElement.getPoints()[3] + 5;
		} else {
			y1 = detailEl.getRectangle()[1] + titleHeight + 8;
		}
		float[] grpDataElementPoints = new float[] { detailEl.getRectangle()[0] + 10,
				y1,
				detailEl.getRectangle()[2] - detailEl.getRectangle()[0] - 20,
				16 };
		return grpDataElementPoints;
	}

	/**
	 * Applies the visibility to each selected element and the items grouped with it. The
	 * controller then gets the selection from before and after, since hiding can change what is
	 * selected.
	 */
	protected void setVisible(EditingContext context, boolean visibility) {
		List<Element> oldSelectedElements = new ArrayList<Element>(context.getSelectedElements());
		int i = 0;
		while (i < context.getSelectedElements().size()) {
			ABElement<?> element = (ABElement<?>) context.getSelectedElements().get(i);
			// setVisibleOfGroupRelatedItems receives the context, which it needs to update the
			// selection.
			element.setVisibleOfGroupRelatedItems(context, visibility);
		}
		// Only the controller implementation receives the selection update.
		if (context instanceof ComponentTypeDiagramController) {
			((ComponentTypeDiagramController) context).updateSelectionChange(oldSelectedElements, context.getSelectedElements());
		}

	}

	/**
	 * Resets the graphics context to the resource draw and paper colours and a 1-pixel line before
	 * drawing.
	 */
	public void resetGc(GC gc, DisplayingContext context) {
		gc.setForeground(context.getResources().drawColor);
		gc.setBackground(context.getResources().paperColor);
		gc.setLineWidth(1);
	}

	@Override
	public EObject getModel() {
		return model;
	}

	/**
	 * Adds to the given eObject the {@link DiagramAdapter adapter} which will listen any model changes
	 */
	protected void addAdapters(EObject eoject) {
		// Each object gets at most one adapter per diagram kind. The single-component variant
		// looks for a DiagramAdapterForOneSWC. The full diagram looks for a DiagramAdapter that is
		// not the single-component subclass. So one object can carry one of each when both
		// diagrams show it.
		boolean find = false;
		for (Adapter adapter : eoject.eAdapters()) {
			// The check on this's class lets the two diagram kinds tell their adapters apart
			// without sharing one.
			if (this instanceof ComponentTypeDiagram30ForOneSWC) {
				if (adapter instanceof DiagramAdapterForOneSWC) {
					find = true;
					break;
				}
			} else {
				if (adapter instanceof DiagramAdapter
						&& !(adapter instanceof DiagramAdapterForOneSWC)) {
					find = true;
					break;
				}
			}
		}
		// The adapter added is the one from getAdapter, which removeAdapter later finds by
		// identity.
		if (!find) {
			eoject.eAdapters().add(getAdapter());
		}

	}

	/**
	 * Created on first use and reused for every object, so a single instance is attached
	 * everywhere.
	 */
	protected Adapter getAdapter() {
		if (adapter == null) {
			adapter = new DiagramAdapter(this);
		}
		return adapter;
	}

	/**
	 * Stores savedDiagram in the package's extension map before the base synchronisation, so the
	 * layout is saved under the same key that init reads.
	 */
	@Override
	public void synchroniseAdminData() {
		// Only a missing entry is filled in; an existing entry is not replaced here.
		if (((Identifiable) getModel()).getExtensions().get("componenttype.diagram") == null) {
			((Identifiable) getModel()).getExtensions().put("componenttype.diagram",
					savedDiagram);
		}
		super.synchroniseAdminData();
	}

	/**
	 * When step is -1, every touched element except text labels is queued for update and the
	 * bounds are invalidated. Any other step does nothing here.
	 */
	public void move(int step, EditingContext context) {
		// Text labels are skipped, so only elements with their own saved data are queued.
		if (step == -1) {
			for (Element touchElement : context.getTouchedElements()) {
				if ((touchElement instanceof TextElement)) {
					continue;
				} else {
					if (touchElement instanceof ABElement<?>) {
						ABElement<?> element2 = (ABElement<?>) touchElement;
						addElementToUpdate(element2);
					}
				}
			}

			invalidateBounds();
		}
	}

	/**
	 * Refits connectors during a move. A connector whose ends both move is translated so it starts
	 * at the source's connection point. Any other connector is rebuilt from the shape saved at
	 * step 1: its source end is refitted, then its target end is moved to the transformed last
	 * point.
	 */
	public void adjustConnections(List<ConnectorElement> connectionElements, float[] transformation, int step,
			EditingContext context) {
		for (ConnectorElement connectorElement : connectionElements) {
			context.invalidate(connectorElement);
			// Both ends moving means the whole route is shifted without changing its shape.
			if (context.getMovingElements().contains(connectorElement.getSource())
					&& context.getMovingElements().contains(connectorElement.getTarget())) {
				float[] point = connectorElement.getSource().getConnectionPoint();
				Geometry.translatePointsTo(connectorElement.getPolyline(), point[0], point[1]);
			} else {
				// Each point takes two floats, so length / 2 - 1 is the index of the last point,
				// the target end.
				float[] point = Polyline.getPoint(connectorElement.getPolyline(),
						connectorElement.getPolyline().length / 2 - 1);
				if (transformation != null) {
					Transformation.transform(transformation, point);
				}
				// Step 1 saves the route and later steps restore it first, so each step starts
				// from the shape the move began with rather than adding up changes.
				if (step == 1) {
					connectorElement.savePolyline();
				} else {
					connectorElement.restoreSavedPolyline();
				}
				connectorElement.setPolyline(adjustOneEnd(connectorElement.getPolyline(),
						connectorElement.getSource().getConnectionPoint(), connectorElement.getSource().getRectangle(), 30,
						true, impactedRect));

				// Kept so the source end can be restored if refitting the target end moves it.
				float[] firstPoint = Polyline.getPoint(connectorElement.getPolyline(), 0);

				connectorElement.setPolyline(adjustOneEnd(connectorElement.getPolyline(), point,
						connectorElement.getTarget().getRectangle(), 30, false, impactedRect));

				float[] firstPoint_after = Polyline.getPoint(connectorElement.getPolyline(), 0);
				// On a short route, moving the target end can also move the first point. The old
				// first point is then put back in front as an extra point.
				if (firstPoint[0] != firstPoint_after[0] || firstPoint[1] != firstPoint_after[1]) {
					int oldSize = connectorElement.getPolyline().length;
					float[] newPolyline = new float[oldSize + 2];
					System.arraycopy(connectorElement.getPolyline(), 0, newPolyline, 2, oldSize);
					newPolyline[0] = firstPoint[0];
					newPolyline[1] = firstPoint[1];
					connectorElement.setPolyline(newPolyline);
				}
			}
			context.invalidate(connectorElement);
		}
	}

	/**
	 * Refits the start of the connector onto point against sourceRectangle with a 30 offset. The
	 * area adjustOneEnd touches is collected in impactedRect, grown by 10 and repainted. If the
	 * last point moved in the process, the old last point is added back at the end.
	 */
	public void adjustEndOfConnection(ConnectorElement connectorElement, float[] point, float[] sourceRectangle,
			EditingContext context) {
		// The last point is taken before adjusting, so any change to it can be detected.
		int numPoint = Polyline.numPoints(connectorElement.getPolyline());
		float[] lastPoint = Polyline.getPoint(connectorElement.getPolyline(), numPoint - 1);
		// impactedRect is a static buffer shared by all diagrams. It is reset here before use, but
		// the other callers pass it in without resetting.
		Geometry.setNullRectangle(impactedRect);
		connectorElement.setPolyline(adjustOneEnd(connectorElement.getPolyline(), point, sourceRectangle, 30, true,
				impactedRect));

		// The 10 margin on each side covers line width and arrow ends when repainting.
		Geometry.expandRectangle(impactedRect, 10, 10);
		if (context != null) {
			context.invalidateRectangle(impactedRect);
		}

		float[] lastPoint_after = Polyline.getPoint(connectorElement.getPolyline(), numPoint - 1);
		// Exact float comparison, so any shift at all restores the old end.
		if (lastPoint[0] != lastPoint_after[0] || lastPoint[1] != lastPoint_after[1]) {
			int oldSize = connectorElement.getPolyline().length;
			float[] newPolyline = new float[oldSize + 2];
			System.arraycopy(connectorElement.getPolyline(), 0, newPolyline, 0, oldSize);
			newPolyline[oldSize] = lastPoint[0];
			newPolyline[oldSize + 1] = lastPoint[1];

			connectorElement.setPolyline(newPolyline);
		}
	}

	/**
	 * The single-component variant never reports hidden elements. Otherwise any hidden top-level
	 * element counts, including ports, connectors and interfaces, but not detail boxes or group
	 * entries.
	 */
	protected boolean hasHiddenElement(EditingContext context) {
		if (context.getDiagram() instanceof ComponentTypeDiagram30ForOneSWC) {
			return false;
		}
		boolean isHidden = false;
		for (Element element : getElements()) {
			// Detail boxes and group entries are skipped, since hiding a port's detail is handled
			// by the show and hide detail actions.
			if (element instanceof PortPrototypeContentElement || element instanceof SubElement) {
				continue; // ignore PortPrototypeContentElement and SubElement
			}
			if (element instanceof ABElement<?>) {
				ABElement<SElement> interfaceEl = (ABElement<SElement>) element;
				if (!interfaceEl.isVisible()) {
					isHidden = true;
					break;
				}
			}
		}
		return isHidden;
	}

	/**
	 * Only hidden component types are restored, each together with the items grouped with it.
	 */
	protected void showAll(EditingContext context) {
		for (Element element : getElements()) {
			if (element instanceof ComponentTypeElement) {
				ComponentTypeElement cte = (ComponentTypeElement) element;
				// Components that are already visible are not touched, so hidden parts of a
				// visible component stay hidden.
				if (!cte.isVisible()) {
					cte.setVisibleOfGroupRelatedItems(context, true);
					addElementToUpdate(cte);
					context.invalidate(cte);
				}
			}
		}
	}

	private void showHideAllPortPrototypeDetails(EditingContext context, boolean visibility) {
		for (Element element : getElements()) {
			if (element instanceof ComponentTypeElement) {
				ComponentTypeElement cte = (ComponentTypeElement) element;
				cte.showHidePortPrototypeDetails(context, visibility);
			}
		}

	}

	/**
	 * True when some visible port on a visible component has detail-box visibility equal to the
	 * argument. The break ends only the port loop; the outer loop keeps scanning, but the result
	 * stays true.
	 */
	private boolean hasAtLeastPPName(boolean visibility) {
		boolean has = false;
		for (Element element : getElements()) {
			if (element instanceof ComponentTypeElement) {
				ComponentTypeElement cte = (ComponentTypeElement) element;
				if (cte.isVisible()) {
					for (PortPrototypeElement pp : cte.getPortPrototypeElements()) {
						// Ports that are themselves hidden are ignored.
						if (pp.isVisible() && (pp.getDetailElement().isVisible() == visibility)) {
							has = true;
							break;
						}
					}
				}
			}
		}
		return has;
	}

	private boolean hasAtLeastConnectorElement() {
		for (Element element : getElements()) {
			if (element instanceof ConnectorElement) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes this diagram's adapter by identity and leaves other adapters on the object
	 * untouched.
	 */
	protected void removeAdapter(EObject eobject) {
		for (int i = 0; i < eobject.eAdapters().size(); i++) {
			if (eobject.eAdapters().get(i) == adapter) {
				eobject.eAdapters().remove(i);
			}

		}
	}

	/**
	 * Detaches the adapter from the package and each enclosing package, then from the model
	 * objects behind interface, component, port, behaviour and group entry elements.
	 */
	public void removeAllAdapters() {
		if (model != null) {
			removeAdapter(model);
			// Follows the getARPackage chain up to the outermost package.
			ARPackage arPackage = model.getARPackage();
			while (arPackage != null) {
				removeAdapter(arPackage);
				arPackage = arPackage.getARPackage();
			}
		}
		// Only elements still in the diagram are visited, so adapters on objects whose elements
		// were removed are not detached here.
		for (Element element : getElements()) {
			if (element instanceof PortInterfaceElement) {
				removeAdapter((EObject) element.getModel());
			} else if (element instanceof ComponentTypeElement) {
				ComponentTypeElement cte = (ComponentTypeElement) element;
				removeAdapter((EObject) cte.getModel());
				for (PortPrototypeElement ppe : cte.getPortPrototypeElements()) {
					removeAdapter((EObject) ppe.getModel());
				}
				for (InternalBehaviorElement ibe : cte.getInternalBehaviorElements()) {
					removeAdapter((EObject) ibe.getModel());
				}

			} else if (element instanceof SubElement) {
				if (element.getModel() != null) {
					removeAdapter((EObject) element.getModel());
				}
			}
		}
	}

	/**
	 * Built once and cached in pasteActionHandler. The context and PasteAction captured on the
	 * first call are used by every later call.
	 */
	public Action getDiagramPasteAction(final EditingContext context) {
		// When the handler already exists, the passed context is not used.
		if (pasteActionHandler == null) {
			final PasteAction paste = getCustomizedPasteAction();

			pasteActionHandler = new Action.Stub(WorkbenchMessages.Workbench_paste) {

				public void run() {
					paste.run();
				}

				public int getVisibility() {
					boolean visibility = false;
					boolean checkSpecialCase = false;

					// The base PasteAction decides first, and checkSpecialCase then adjusts its
					// answer.
					IStructuredSelection structuredSelection = ComponentTypeDiagram30.this.getStructuredSelection(context.getSelectedElements());
					visibility = paste.updateSelection(structuredSelection);

					// When the base paste refuses, checkSpecialCase(true) can still allow it. When
					// the base accepts, checkSpecialCase(false) can refuse it.
					if (!visibility) {
						checkSpecialCase = checkSpecialCase(true, structuredSelection);
						visibility = checkSpecialCase;
					} else {
						checkSpecialCase = checkSpecialCase(false, structuredSelection);
						visibility = checkSpecialCase;
					}

					// The paste is enabled to match, and getVisibility returns 1 or 3 from the
					// same result.
					paste.setEnabled(visibility);
					if (!visibility) {
						return 3;
					} else {
						return 1;
					}

				}

				/**
				 * for Paste action only
				 */
				@SuppressWarnings("unchecked")
				public boolean checkSpecialCase(boolean caseToCheck, IStructuredSelection selection) {
					// Accepts only a plain structured selection of at most one element. An empty
					// selection targets the diagram; otherwise the target is the selected
					// ABElement. It then inspects the first clipboard item's main data. In allow
					// mode it lets behaviours, ports and detail boxes land on a component or the
					// single-component diagram. In refuse mode it blocks group entries on ports
					// and component types on that diagram.
					Object o = null;

					// Tree selections, such as those from the explorer, are always refused.
					if (selection instanceof TreeSelection) {
						return false;
					}
					if (selection instanceof StructuredSelection) {

						StructuredSelection structuredSelections = (StructuredSelection) selection;
						if (structuredSelections.size() <= 1) {

							ABDiagram diagram = ComponentTypeDiagram30.this;
							// An empty selection makes the diagram itself the paste target.
							if (selection.isEmpty()) {
								o = diagram;
							} else {
								if ((structuredSelections.getFirstElement() instanceof ABElement<?>)) {
									o = (ABElement<?>) structuredSelections.getFirstElement();
								}
								// A target whose model is a String is refused.
								if (((CopyPasteInterface) o).getModel() instanceof String) {
									return false;
								}
							}
						} else {
							return false;
						}

						// The clipboard is disposed on every return path once it has been created.
						Clipboard clipboard = new Clipboard(Display.getCurrent());
						Object contents = clipboard.getContents(LocalSelectionTransfer.getTransfer());

						if (contents == null) {
							clipboard.dispose();
							return false;
						} else {
							if (contents instanceof StructuredSelection) {
								StructuredSelection ss = (StructuredSelection) contents;
								if (ss.size() == 0) {
									clipboard.dispose();

									return false;
								} else {
									// All clipboard items must share the same parent type, or the
									// paste is refused.
									List<TransferedData> transfers = ss.toList();
									boolean sameKind = Utils.isSameParentTypeForAllSelectedElements(ComponentTypeDiagram30.this, transfers);

									if (!sameKind) {
										clipboard.dispose();

										return false;
									}

									// Only the first clipboard item's main data decides the kind
									// of paste.
									ABElement<?> mainData = transfers.get(0).getMainData();

									// The default is the opposite of the mode: allow mode starts
									// at false and refuse mode starts at true.
									boolean result = !caseToCheck;
									if (caseToCheck) { // for Paste action only
										if (mainData instanceof InternalBehaviorElement) {
											if ((o instanceof ComponentTypeDiagram30ForOneSWC)
													|| (o instanceof ComponentTypeElement)) {
												if (!(((CopyPasteInterface) o).getModel() instanceof CalprmComponentType)) {
													result = true;
												}
											}
										} else if ((mainData instanceof PortPrototypeContentElement)
												|| (mainData instanceof PortPrototypeElement)) {
											if ((o instanceof ComponentTypeDiagram30ForOneSWC)
													|| (o instanceof ComponentTypeElement)) {
												result = true;
											}
										}
									} else {
										// Group entries cannot be pasted onto a port or its detail
										// box, and component types cannot be pasted into the
										// single-component diagram.
										if ((mainData instanceof SubElement)
												&& ((o instanceof PortPrototypeContentElement) || (o instanceof PortPrototypeElement))) {
											result = false;
										} else if ((mainData instanceof ComponentTypeElement)
												&& (o instanceof ComponentTypeDiagram30ForOneSWC)) {
											result = false;
										}
									}

									// The clipboard is disposed before returning the result.
									clipboard.dispose();

									return result;
								}
							} else {
								clipboard.dispose();

								return false;
							}
						}

					} else {
						return false;
					}
				}

				public Image getImage() {
					return paste.getImageDescriptor().createImage();
				}
			};
		}
		return pasteActionHandler;
	}

	/**
	 * In the single-component variant, a dropped detail box is handed to that diagram's one
	 * component element, found by the diagram's model, which then places it.
	 */
	@Override
	public boolean performDrop(ABElement<?> element, boolean cut, ABDiagramEditor editor,
			float[] newTopLeftPos) {
		// The full diagram always uses the base drop.
		if (this instanceof ComponentTypeDiagram30ForOneSWC) {
			if (element instanceof PortPrototypeContentElement) {
				ComponentTypeElement cte = (ComponentTypeElement) findElement(ComponentTypeElement.class, getModel());
				return cte.performDrop(element, cut, editor, newTopLeftPos);
			}
		}
		return super.performDrop(element, cut, editor, newTopLeftPos);
	}

	/**
	 * A dropped behaviour is placed where computeNewIBERectangle would put a new box in its parent
	 * component. newTopLeftPos is changed in place, so the caller sees the adjusted position.
	 */
	@Override
	protected boolean performDropElement(ABElement<?> element, boolean cut, float[] newTopLeftPos) {
		if (element instanceof InternalBehaviorElement) {
			// The drop position from the mouse is ignored for behaviours.
			float[] newIBERectangle = computeNewIBERectangle(((InternalBehaviorElement) element).getParent());
			newTopLeftPos[0] = newIBERectangle[0];
			newTopLeftPos[1] = newIBERectangle[1];
			return performDropIB(element, cut, newTopLeftPos);
		}
		return super.performDropElement(element, cut, newTopLeftPos);
	}

	/**
	 * Cut moves the same InternalBehavior by pointing it at the parent component. Copy duplicates
	 * it into the dropped object's container and points the copy at the component. The component
	 * is set only when it is atomic. Any behaviour element returns true, even when no copy was
	 * made.
	 */
	public boolean performDropIB(ABElement<?> element,
			boolean cut, float[] newTopLeftPos) {
		if (!(element instanceof InternalBehaviorElement)) {
			return false;
		}
		ComponentTypeElement cte = ((InternalBehaviorElement) element).getParent();
		ComponentType component = cte != null ? cte.getModel() : null;
		EObject target = null;
		EObject dropped = null;
		// The container of the dropped object is also where a copy is placed.
		if (element.getModel() instanceof EObject) {

			dropped = (EObject) element.getModel();
		}
		target = dropped.eContainer();

		if (target != null && dropped != null) {
			// A cut reuses the model object and only rebinds its component.
			if (cut) {
				EObject movedObject = dropped;

				InternalBehavior ib = (InternalBehavior) movedObject;
				if (component != null && component instanceof AtomicSoftwareComponentType) {
					ib.setComponent((AtomicSoftwareComponentType) component);
				}

				addElementToDiagram(element, movedObject, newTopLeftPos);
			} else {
				// performDropCopy clears the runnables of the copied behaviour.
				EObject droppedCopy = performDropCopy(dropped, target);

				if (droppedCopy != null) {
					InternalBehavior ib = (InternalBehavior) droppedCopy;

					if (component != null && component instanceof AtomicSoftwareComponentType) {
						ib.setComponent((AtomicSoftwareComponentType) component);
					}
					addElementToDiagram(element, droppedCopy, newTopLeftPos);
				}
			}
		}
		// A non-behaviour element returns false; every other path returns true.
		return true;
	}

	/**
	 * Copies are stripped of owned content: P-ports lose their provided comspecs, R-ports their
	 * required comspecs, and behaviours their runnables.
	 */
	@Override
	public EObject performDropCopy(EObject dropped, EObject target) {
		EObject droppedCopy = super.performDropCopy(dropped, target);
		// Stripping comspecs means a pasted port starts with no comspec group, which build creates
		// only when a port has comspecs.
		if (droppedCopy != null && (droppedCopy instanceof PPortPrototype)) {
			PPortPrototype ppp = (PPortPrototype) droppedCopy;
			ppp.getProvidedComSpecs().clear();

		} else if (droppedCopy != null && (droppedCopy instanceof RPortPrototype)) {
			RPortPrototype rpp = (RPortPrototype) droppedCopy;
			rpp.getRequiredComSpecs().clear();
		} else if (droppedCopy != null && (droppedCopy instanceof InternalBehavior)) {
			InternalBehavior ib = (InternalBehavior) droppedCopy;
			ib.getRunnables().clear();
		}
		return droppedCopy;
	}

	/**
	 * Behaviours are added to their parent's behaviour list before the component inserts them.
	 * Detail boxes are inserted by their parent component. Everything else uses the base.
	 */
	@Override
	protected void addElementToDiagram(ABElement<?> element, EObject eObject, float[] newPos) {
		if (element instanceof InternalBehaviorElement) {
			ComponentTypeElement cte = ((InternalBehaviorElement) element).getParent();
			// Listing the behaviour first lets the component's own placement include it.
			cte.getInternalBehaviorElements().add((InternalBehaviorElement) element);
			cte.addElementToDiagram(this, element, eObject, newPos);
		} else if (element instanceof PortPrototypeContentElement) {
			ComponentTypeElement cte = ((PortPrototypeContentElement) element).getParent();
			cte.addElementToDiagram(this, element, eObject, newPos);
		} else {
			super.addElementToDiagram(element, eObject, newPos);
		}
	}

	/**
	 * Moves one end of an orthogonal route onto point, which lies on a side of rectangle, so that
	 * the end segment leaves that side at a right angle and for at least offset. Example: point
	 * (100,150) with outward direction (0,1), offset 30 and the next point at (100,160) gives a
	 * dot product of 10, below 30, so the next point moves to (100,180).
	 */
	public float[] adjustOneEnd(float[] polyline, float[] point, float[] rectangle, float offset,
			boolean start, float[] impactedRect) {
		// start picks the first end and its neighbour; otherwise the last end and the one before
		// it are used.
		int numPoints = Manhattan.numPoints(polyline);
		int i1 = start ? 0 : numPoints - 1; // Index of the first point
		int i2 = i1 + (start ? 1 : -1); // Index of the second point
		float[] p1 = Manhattan.getPoint(polyline, i1); // First end point
		float[] p2 = Manhattan.getPoint(polyline, i2); // Second point
		// The squared distance must be at most 0.0001, that is, the point must be within 0.01 of
		// the end.
		if (Geometry.distanceSquared(point, p1) <= 0.0001f) {
			return polyline; // Don't move to close to the end
		}
		int rectSide = Geometry.positionOfPointRelativeToRectangle(point, rectangle);
		// For the last end the segment direction is reversed, so it points from the end along the
		// route, the same way as for the first end.
		int segDir = Manhattan.segmentDirection(polyline, start ? 0 : numPoints - 2);
		if (!start) {
			segDir = Geometry.oppositeDirection(segDir);
		}
		if (!Geometry.isParallelTo(rectSide, segDir)) { // If parallel then the dot product is zero
			return adjustOneEnd(Manhattan.addEndSegment(polyline, start), point, rectangle,
					offset, start, impactedRect);
		}
		// in first shot just move the end point where it should be
		Manhattan.movePointTo(polyline, point[0], point[1], i1, impactedRect);

		// Reread after movePointTo, which may have shifted the neighbour to keep the segment
		// orthogonal.
		p1 = Manhattan.getPoint(polyline, i1);
		p2 = Manhattan.getPoint(polyline, i2);
		float ux = Geometry.xDelta(rectSide);
		float uy = Geometry.yDelta(rectSide);
		// How far the neighbour lies outward along the side's direction. When that is less than
		// offset, the neighbour is moved to offset out from point.
		float dotProd = ux * (p2[0] - p1[0]) + uy * (p2[1] - p1[1]);
		if (dotProd < offset) {
			Manhattan.movePointTo(polyline, point[0] + ux * offset, point[1] + uy
					* offset, i2, impactedRect);
		}
		return polyline;

	}

}
