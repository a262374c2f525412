/*
 * Diagram element for a component type box. It owns the box rectangle and the lists of port
 * prototype elements and internal behavior elements placed on or inside it, and it builds the
 * box's context menu. Moving or resizing the box rescales its contents horizontally, from the old
 * rectangle to the new one. It then recomputes each port's detail box and re-adjusts that port's
 * connections. Dragging from the outline draws a connector feedback, and releasing it on a port
 * interface element adds a provided port to the model. Position, visibility and colours round-trip
 * through an SElement in refreshDisplay and updateAdminData. Drops and pastes re-parent port
 * details and internal behaviors into the box.
 */
package com.calveria.autosar.diagram.swcomponent21.elements;

import autosar21.swcomponent.components.AtomicSoftwareComponentType;
import autosar21.swcomponent.components.CalprmComponentType;
import autosar21.swcomponent.components.ComponentType;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.components.SensorActuatorSoftwareComponentType;
import autosar21.swcomponent.components.ServiceComponentType;
import autosar21.swcomponent.portinterface.PortInterface;
import autosar21.util.Autosar21Factory;

import com.calveria.ab.aat21.ui.mainBrowser.software.AtomicComponentTypeAtomicComponentsItem;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.AtomicSoftwareComponentType_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.PPortPrototype_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.RPortPrototype_ExtendedApi;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.TextEditableInterface;
import com.calveria.autosar.diagram.emf.copypaste.RelatedObject;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.swcomponent21.editors.ComponentTypeDiagram21;
import com.calveria.autosar.diagram.swcomponent21.editors.ComponentTypeDiagram21ForOneSWC;
import com.calveria.autosar.diagram.swcomponent21.editors.ComponentTypeEditor21;
import com.calveria.autosar.diagram.swcomponent21.utils.ConfigSetting21;
import com.calveria.autosar.diagram.swcomponent21.utils.ContainerElement;
import com.calveria.autosar.diagram.swcomponent21.utils.DiagramUtils;
import com.calveria.autosar.diagram.swcomponent21.utils.DragConnectorFeedback;
import com.calveria.autosar.diagram.swcomponent21.utils.GreenSquareFeedback;
import com.calveria.autosar.diagram.swcomponent21.utils.PreferenceValueUtils;
import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScriptProvider;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptManager;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.FeedbackLine;
import com.calveria.swt.diagrams.displayable.SimpleHandle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;
import com.calveria.swt.validators.ValueValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.artop.aal.common.util.IdentifiableUtil;
import org.artop.ecl.emf.explorer.BasicExplorerLabelProvider;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import scripts.cCode.autosar21.CreateCCodeFile;
import scripts.cCode.autosar21.LinkCCodeFile;
import scripts.cCode.autosar21.OpenCCodeFile;
import scripts.cCode.autosar21.OpenCCodeFilesProvider;
import scripts.cCode.autosar21.UpdateCCodeFile;
import scripts.cCode.autosar21.UpdateCCodeFilesProvider;

public class ComponentTypeElement extends ABElement<SElement> implements Element, ContainerElement, TextEditableInterface {
	/**
	 * Component type drawn by this box. setModel only replaces it with another ComponentType.
	 */
	protected ComponentType model;
	/**
	 * Box corners as x1, y1, x2, y2 (width is [2] - [0]). getPoints returns this same array, and
	 * setPoints replaces it, so callers that edit the returned array move the box.
	 */
	private float[] rectangle;

	/**
	 * Live list returned by getPortPrototypeElements. addElementToDiagram appends to it, and move,
	 * display and the drop logic iterate it.
	 */
	private List<PortPrototypeElement> portPrototypeElements = new ArrayList<PortPrototypeElement>();
	private List<InternalBehaviorElement> internalBehaviorElements = new ArrayList<InternalBehaviorElement>();
	/**
	 * Icon cached on the first display. setImage can replace it.
	 */
	private Image image = null;
	/**
	 * Feedback shapes of a connector drag in progress. null means no drag has started, and
	 * dragConnector resets it to null when the drag ends.
	 */
	private List<Displayable> feedbacks = null;
	/**
	 * Height of the full name text as last measured by display. getTextRectangle uses it, so it
	 * stays 0 until the box has been drawn once.
	 */
	private int heightText = 0;
	/**
	 * Outline colour, loaded from preferences on first use by getForeGrColor.
	 */
	private RGB foreGrColor = null;

	public List<InternalBehaviorElement> getInternalBehaviorElements() {
		return internalBehaviorElements;
	}

	public ComponentTypeElement(ComponentType componentType) {
		model = componentType;
		// getDefaultProperties reads getModel().getClass(), so the model has to be assigned first
		// and must not be null.
		properties = getDefaultProperties();
	}

	public List<PortPrototypeElement> getPortPrototypeElements() {
		return portPrototypeElements;
	}

	@Override
	public List<Action> getActions(EditingContext context) {
		// Component-specific actions are added only for a single selection. The inherited actions
		// always come after them.
		List<Action> actions = new ArrayList<Action>();
		// Add Component Type Actions

		if (context.getSelectedElements().size() == 1) {
			// Add specific actions ...
			addComponentTypeElementActions(context, actions);
		}
		actions.addAll(super.getActions(context));
		return actions;
	}

	@Override
	public void setModel(Object model) {
		// Objects that are not a ComponentType, null included, are ignored, so the current model
		// is kept.
		if (model instanceof ComponentType) {
			this.model = (ComponentType) model;
		}
	}

	@Override
	public void delete(ABDiagram diagram) {
		// An atomic component is removed through the extended API on its model. Every other type
		// goes through the inherited diagram deletion.
		if (model instanceof AtomicSoftwareComponentType) {
			AtomicSoftwareComponentType_ExtendedApi.delete(((AtomicSoftwareComponentType) getModel()));
		} else
			super.delete(diagram);
	}

	/**
	 * Builds the menu in a fixed order. The rename entry comes first when anything is selected.
	 * The behavior actions follow for atomic components, then the provided and required port
	 * submenus. The implementation submenu is added only for atomic components, and the hide
	 * action comes last. Stub(131) and Stub(147) entries sit between these groups.
	 */
	public void addComponentTypeElementActions(final EditingContext context, List<Action> actions) {
		final Action associateInternalBehaviorAction = new Action.Stub("Associate Internal Behavior", null, 3) {
			@Override
			public void run() {
				// The cast holds because this action is added only when the model is an
				// AtomicSoftwareComponentType (see below).
				new AtomicComponentTypeAtomicComponentsItem().associateInternalBehavior((AtomicSoftwareComponentType) model);
			}


			@Override
			public int getExecutionModel() {
				return 1;
			}

		};
		final Action createInternalBehaviorAction = new Action.Stub("Create InternalBehavior", null, 3) {
			@Override
			public void run() {
				new AtomicComponentTypeAtomicComponentsItem().createInternalBehavior((AtomicSoftwareComponentType) model);
			}


			@Override
			public int getExecutionModel() {
				return 1;
			}

		};

		// Submenu stub. Its own run does nothing, and getActions builds a fresh item list each
		// time the menu asks for it.
		Action providedPorts = new Action.Stub("Provided Ports", null, 67) {
			public List<Action> getActions() {
				final ArrayList<Action> actions = new ArrayList<Action>();
				Action createPPP = new Action.Stub("Create Provided Port Prototypes", null, 3) {
					public void run() {
						// For a CalprmComponentType the creation is called with the extra flags
						// false and true. Every other type uses the plain overload.
						if (model instanceof CalprmComponentType) {
							PPortPrototype_ExtendedApi.createSeveralPPortPrototypes(getModel(), false, true);
						} else {

							PPortPrototype_ExtendedApi.createSeveralPPortPrototypes(getModel());
						}


					}

					@Override
					public int getExecutionModel() {
						return 1;
					}

				};
				actions.add(createPPP);
				return actions;
			}

			@Override
			public void run() {

			}
		};
		// Same submenu pattern as for provided ports. Here both the submenu and its item report
		// visibility 3 for a CalprmComponentType and 1 otherwise.
		Action requiredPorts = new Action.Stub("Required Ports", null, 67) {
			public List<Action> getActions() {
				final ArrayList<Action> actions = new ArrayList<Action>();
				Action createRPP = new Action.Stub("Create Required Port Prototypes", null, 3) {
					public void run() {
						RPortPrototype_ExtendedApi.createSeveralRPortPrototypes(getModel());

					}

					@Override
					public int getExecutionModel() {
						return 1;
					}

					@Override
					public int getVisibility() {
						if (getModel() instanceof CalprmComponentType) {
							return 3;
						}
						return 1;
					}

				};
				actions.add(createRPP);
				return actions;
			}


			public void run() {
			}

			@Override
			public int getVisibility() {
				if (getModel() instanceof CalprmComponentType) {
					return 3;
				}
				return 1;
			}

		};

		// The implementation submenu is assembled on each getActions call. Create and Link entries
		// come from the registered script contexts, and Open and Update entries come from the
		// matching script providers.
		Action implementation = new Action.Stub("Implementation", null, 67) {
			@Override
			public List<Action> getActions() {
				List<Action> actions = new ArrayList<Action>();
				List<ActionScriptContext> openCCodeList = new ArrayList<ActionScriptContext>();
				List<ActionScriptContext> updateCCodeList = new ArrayList<ActionScriptContext>();

				// Get Open and Update actions
				Iterator<IActionScriptProvider> iterator = ScriptManager.getInstance().getActionScriptProviders().iterator();
				// For each Open or Update provider, the runner lists its scripts with the model as
				// selection. Each script of the matching class gets a fresh context and is kept
				// only if it is activable and its label does not end with "/Error".
				while (iterator.hasNext()) {
					IActionScriptProvider script = iterator.next();
					if (script instanceof OpenCCodeFilesProvider) {
						ActionScriptContext actionScriptContext = new ActionScriptContext();
						actionScriptContext.setSelection(getModel());
						List<IActionScript> actionScripts = ScriptRunner.getInstance().getActions(script, actionScriptContext);
						Iterator<IActionScript> iterator2 = actionScripts.iterator();
						while (iterator2.hasNext()) {
							IActionScript actionScript = iterator2.next();
							if (actionScript instanceof OpenCCodeFile) {
								ActionScriptContext tempASC = new ActionScriptContext();
								tempASC.setSelection(getModel());
								actionScript.initialize(tempASC);

								// A fresh context per script keeps labels apart. The kept context
								// later serves both as the menu label source and as the run
								// context.
								if (actionScript.isActivable(tempASC) && !tempASC.getLabel().endsWith("/Error")) {
									tempASC.setScript(actionScript);
									openCCodeList.add(tempASC);
								}
							}
						}
					}
					if (script instanceof UpdateCCodeFilesProvider) {
						ActionScriptContext actionScriptContext = new ActionScriptContext();
						actionScriptContext.setSelection(getModel());
						List<IActionScript> actionScripts = ScriptRunner.getInstance().getActions(script, actionScriptContext);
						Iterator<IActionScript> iterator2 = actionScripts.iterator();
						while (iterator2.hasNext()) {
							IActionScript actionScript = iterator2.next();
							if (actionScript instanceof UpdateCCodeFile) {
								ActionScriptContext tempASC = new ActionScriptContext();
								tempASC.setSelection(getModel());
								actionScript.initialize(tempASC);

								if (actionScript.isActivable(tempASC) && !tempASC.getLabel().endsWith("/Error")) {
									tempASC.setScript(actionScript);
									updateCCodeList.add(tempASC);
								}
							}
						}
					}
				}

				// Create all Implementation actions
				for (ActionScriptContext actionScript : ScriptManager.getInstance().getActionScriptContexts()) {
					// One Create entry is added per registered context holding a CreateCCodeFile.
					// The shared context receives the current model only at run time, just before
					// the activable check.
					if (actionScript.getScript() instanceof CreateCCodeFile) {
						final ActionScriptContext createCCodeScriptContext = actionScript;
						Action createCCodeAction = new Action.Stub("Create", null, 3) {
							@Override
							public void run() {
								CreateCCodeFile createCCode = (CreateCCodeFile) createCCodeScriptContext.getScript();
								createCCodeScriptContext.setSelection(getModel());
								if (createCCode.isActivable(createCCodeScriptContext)) {
									createCCode.run(createCCodeScriptContext);
								}
							}

						};
						actions.add(createCCodeAction);
					}
					if (actionScript.getScript() instanceof LinkCCodeFile) {
						final ActionScriptContext linkCCodeScriptContext = actionScript;
						Action linkCCodeAction = new Action.Stub("Link", null, 3) {
							@Override
							public void run() {
								LinkCCodeFile linkCCode = (LinkCCodeFile) linkCCodeScriptContext.getScript();
								linkCCodeScriptContext.setSelection(getModel());
								// Link also receives the model as a raw StructuredSelection, set
								// before the activable check.
								linkCCodeScriptContext.setRawSelection(new StructuredSelection(getModel()));
								if (linkCCode.isActivable(linkCCodeScriptContext)) {
									linkCCode.run(linkCCodeScriptContext);
								}
							}

						};
						actions.add(linkCCodeAction);
					}
				}

				// The Open submenu appears only when at least one open script qualified. Each
				// entry is labelled with its context's label.
				if (openCCodeList.size() > 0) {
					Action open = new Action.Stub("Open", null, 67) {
						@Override
						public List<Action> getActions() {
							List<Action> actions = new ArrayList<Action>();
							for (final ActionScriptContext script : openCCodeList) {
								String actionName = script.getLabel();
								Action openFile = new Action.Stub(actionName, null, 3) {
									@Override
									public void run() {
										OpenCCodeFile openCCode = (OpenCCodeFile) script.getScript();
										script.setSelection(getModel());
										if (openCCode.isActivable(script)) {
											openCCode.run(script);
										}
									}

								};
								actions.add(openFile);
							}
							return actions;
						}

						@Override
						public void run() {
						}

					};
					actions.add(open);
				}

				// Same pattern for Update: the submenu appears only when the update list is
				// non-empty, with one entry per kept context.
				if (updateCCodeList.size() > 0) {
					Action update = new Action.Stub("Update", null, 67) {
						@Override
						public List<Action> getActions() {
							List<Action> actions = new ArrayList<Action>();
							for (final ActionScriptContext script : updateCCodeList) {
								String actionName = script.getLabel();
								Action updateFile = new Action.Stub(actionName, null, 3) {
									@Override
									public void run() {
										UpdateCCodeFile updateCCode = (UpdateCCodeFile) script.getScript();
										script.setSelection(getModel());
										if (updateCCode.isActivable(script)) {
											updateCCode.run(script);
										}
									}

								};
								actions.add(updateFile);
							}
							return actions;
						}

						@Override
						public void run() {
						}

					};
					actions.add(update);
				}

				return actions;
			}

			@Override
			public void run() {
			}

			@Override
			public int getVisibility() {
				// Visibility is 1 as soon as any registered context holds a Create or Link script,
				// and 4 when there is none.
				boolean hasImplementationActionGroup = false;
				for (ActionScriptContext actionScript : ScriptManager.getInstance().getActionScriptContexts()) {
					if (actionScript.getScript() instanceof CreateCCodeFile) {
						hasImplementationActionGroup = true;
						break;
					} else if (actionScript.getScript() instanceof LinkCCodeFile) {
						hasImplementationActionGroup = true;
						break;
					}
				}
				if (hasImplementationActionGroup)
					return 1;
				else
					return 4;
			}

		};

		// Hide unrelated elements
		final Action hideUnrelatedElements = new Action.Stub("Hide unrelated elements", null, 19) {
			// First pass: every component box that is not selected is hidden together with its
			// related items.
			public void run() {
				for (Element ele : context.getDiagram().getElements()) {
					if (ele instanceof ComponentTypeElement) {
						if (!context.getSelectedElements().contains(ele)) {
							((ComponentTypeElement) ele).setVisibleOfGroupRelatedItems(context, false);
						}
					}
				}
				// Second pass, over visible port interface elements only. One without connectors
				// is hidden. One with connectors stays visible only if some connector's source has
				// a selected element as its parent.
				for (Element ele : context.getDiagram().getElements()) {
					if (ele instanceof PortInterfaceElement) {
						PortInterfaceElement pie = (PortInterfaceElement) ele;
						if (pie.isVisible()) {
							List<ConnectorElement> cons = pie.getConnectionElements();
							if (cons.size() == 0) {
								pie.setVisibleOfGroupRelatedItems(context, false);
							} else {
								boolean related = false;
								for (ConnectorElement connection : cons) {
									// Connectors without a source are skipped and never make the
									// interface count as related.
									if (connection.getSource() != null) {
										if (context.getSelectedElements().contains(connection.getSource().getParent())) {
											related = true;
											break;
										}
									}
								}
								if (!related) {
									pie.setVisibleOfGroupRelatedItems(context, false);
								}
							}
						}
					}
				}
				((ComponentTypeEditor21) context.getEmbeddingEditor()).refreshExtraPartOfEditor(false);
			}

			@Override
			public int getVisibility() {
				// Returns 4 in a one-component diagram. It returns 3 when nothing is selected or
				// any selected element is not a component box. It returns 1 only when every
				// selected element is a component box.
				if (context.getDiagram() instanceof ComponentTypeDiagram21ForOneSWC)
					return 4;
				if (context.getSelectedElements().size() == 0) {
					return 3;
				}
				for (Element ele : context.getSelectedElements()) {
					if (!(ele instanceof ComponentTypeElement)) {
						return 3;
					}
				}
				return 1;
			}

			public int getExecutionModel() {
				return 1;
			}

		};

		// The diagram's rename action is relabelled "Edit ShortName" for this element.
		if (!context.getSelectedElements().isEmpty()) {
			Action.Stub rename = ((ABDiagram) context.getDiagram()).getRenameAction(context);
			rename.setLabel(getTextEditActionName());
			actions.add(rename);
			actions.add(new Action.Stub(131));
		}
		if (model instanceof AtomicSoftwareComponentType) {
			actions.add(associateInternalBehaviorAction);
			actions.add(createInternalBehaviorAction);
			actions.add(new Action.Stub(131));
		}

		actions.add(providedPorts);
		actions.add(requiredPorts);
		if (model instanceof AtomicSoftwareComponentType) {
			actions.add(new Action.Stub(131));
			actions.add(implementation);
		}

		// Visibility 4 comes only from a one-component diagram, so there the 131 entry before the
		// hide action is left out.
		if (hideUnrelatedElements.getVisibility() != 4)
			actions.add(new Action.Stub(131));
		actions.add(hideUnrelatedElements);

		actions.add(new Action.Stub(147));

	}

	public ComponentType getModel() {
		return model;
	}

	public Class<?> getParentModelType() {
		// Reports the class of the model's EMF container. Without a model or container, the
		// inherited answer is used.
		if (model != null && model.eContainer() != null) {
			return model.eContainer().getClass();
		}
		return super.getParentModelType();
	}

	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		// Hidden boxes contribute no handles.
		if (!isVisible()) {
			return;
		}
		result.addAll(SimpleHandle.createRectangleHandles(this, getRectangle(), true, true));

	}

	@Override
	public void getSelectionFeedback(int type, List<Displayable> result, EditingContext context) {

		// Type 1 asks for a connector start: the mouse point is projected onto the box outline
		// first. Types other than 1 are handled by the superclass.
		if (type == 1) {

			float[] point = context.getMousePoint();
			Geometry.projectPointOnRectangle(point, getRectangle());
			// if current element is selected and if mouse position is on
			// square, don't add the feedback
			boolean doAdd = true;
			// On a selected box, a projected point within squared distance 5 of a resize handle is
			// left to resizing.
			if (context.getSelectedElements().contains(this)) {
				for (Handle handle : getHandles(context)) {
					float[] point2 = handle.getPoint(context);
					if (Geometry.distanceSquared(point, point2) < 5) {
						doAdd = false;
						break;
					}
				}
			}
			// if position is on a port proto -> don't add the feedback
			if (doAdd) {
				for (PortPrototypeElement ppe : getPortPrototypeElements()) {
					if (ppe.isVisible()) {
						float[] point2 = new float[]{ppe.getPoints()[0], ppe.getPoints()[1]};
						int portHeight = 16;
						// The bound is sqrt(16 / 2) + 1, with integer division: sqrt(8) + 1 ≈
						// 3.83. Because it is compared with a squared distance, points within
						// about 1.96 of a visible port anchor suppress the connector feedback.
						if (Geometry.distanceSquared(point, point2) < Math.sqrt((portHeight / 2)) + 1) {
							doAdd = false;
							break;
						}
					}
				}
			}
			if (doAdd) {
				// The connector feedback is offered only when the destination kind is 0.
				if (context.getDestinationKind() == 0)
					result.add(new DragConnectorFeedback(this, point));
			}
		} else {
			super.getSelectionFeedback(type, result, context);
		}

	}

	/**
	 * The handles are built on the current rectangle's corners.
	 */
	public List<Handle> getHandles(EditingContext context) {
		List<Handle> handles = ABSimpleHandle.createRectangleHandles(this, getRectangle(), true, true);
		return handles;
	}

	public void hitTesting(float[] detectionPoint, float[] detectionRectangle, List<Element> resultList, EditingContext context) {
		if (hitTesting(detectionPoint, detectionRectangle, context))
			resultList.add(this);
	}

	/**
	 * A point test takes precedence over a rectangle test. If both are null, or the box is hidden,
	 * there is no hit.
	 */
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if (isVisible()) {
			if (detectionPoint != null) {
				return Geometry.rectangleContainsPoint(rectangle, detectionPoint);
			} else if (detectionRectangle != null) {
				return Geometry.rectangleIntersectsRectangle(rectangle, detectionRectangle);
			} else {
				return false;
			}
		} else
			return false;
	}

	public void hitTesting(float[] detectionPoint, float[] detectionRectangle, int type, List<Element> resultList, EditingContext context) {
		// Type 0 tests the whole visible box. Types 1 and 2 need a point and hit only a band
		// around the outline: inside the rectangle grown by 2, but outside the one shrunk by 2.
		// For box 0,0,100,50 the point (1,25) hits and (50,25) does not.
		if (type == 0) {
			if (isVisible()) {
				if (hitTesting(detectionPoint, detectionRectangle, context))
					resultList.add(this);
			}
		} else if (isVisible()) {
			if (type == 2 || type == 1) {
				if (detectionPoint != null) {
					float[] rect1 = getRectangle().clone();
					Geometry.expandRectangle(rect1, 2, 2);
					float[] rect2 = getRectangle().clone();
					Geometry.expandRectangle(rect2, -2, -2);
					if (Geometry.rectangleContainsPoint(rect1, detectionPoint)) {
						if (!Geometry.rectangleContainsPoint(rect2, detectionPoint)) {
							resultList.add(this);
						}
					}
				}
			}
		}
	}

	public void move(Handle handle, float[] point, int step, EditingContext context) {
		// A connector handle drags a new connection instead of moving or resizing the box.
		if (handle instanceof DragConnectorFeedback) {
			dragConnector(step, context);
			return;
		}
		// The target point is snapped to the grid before it is used for the move or the resize.
		context.applyGrid(point);

		ComponentTypeDiagram21 diagram = (ComponentTypeDiagram21) context.getDiagram();
		// A copy of the old rectangle is kept because the rectangle itself is changed in place.
		// The old width is needed for the scale factor below.
		float[] oldRectangle = Geometry.copyPoints(getRectangle());
		context.invalidate(this);
		// With no handle the whole box moves: it is translated so that its top-left lands on the
		// point. The width is unchanged, so the horizontal factor here is 1.
		if (handle == null) {
			// move the box
			Geometry.translatePointsBy(getRectangle(), point[0] - getRectangle()[0], point[1] - getRectangle()[1]);
			float[] transformationWE = Transformation.newTransformation((rectangle[2] - rectangle[0]) / (oldRectangle[2] - oldRectangle[0]), 1,
					Geometry.getRectanglePoint(oldRectangle, 5),
					Geometry.getRectanglePoint(rectangle, 5));
			// IBs
			for (InternalBehaviorElement ibe : getInternalBehaviorElements()) {
				// move ib
				float[] oldRectangle_ibe = Geometry.copyPoints(ibe.getRectangle());
				// Internal behavior points are transformed in place. Each behavior's sub-elements
				// then follow with that behavior's own width ratio and transformation.
				Transformation.transform(transformationWE, ibe.getPoints());
				float[] transformationWE_ibe = Transformation.newTransformation((ibe.getRectangle()[2] - ibe.getRectangle()[0])
								/ (oldRectangle_ibe[2] - oldRectangle_ibe[0]), 1,
						Geometry.getRectanglePoint(oldRectangle_ibe, 5),
						Geometry.getRectanglePoint(ibe.getRectangle(), 5));
				// move sub-ib
				for (SubElement sub : ibe.getSubContainerElements()) {
					float new_width = ibe.getRectangle()[2] - ibe.getRectangle()[0];
					float scale = new_width / (oldRectangle_ibe[2] - oldRectangle_ibe[0]);
					sub.move(handle, context, scale, transformationWE_ibe);
				}
				// Moved elements are recorded as touched in the context.
				context.getTouchedElements().add(ibe);
			}
		} else {
			// Resize the box
			float min_height = 20;
			// Minimum height: only ports with direction 0 or 4 count, each needing room from the
			// box top down to 5 below its detail box. The floor is 105. Example: box top 100 and
			// detail bottom 230 give 135.
			for (PortPrototypeElement ppEl : getPortPrototypeElements()) {
				if (ppEl.getDirection() != 0
						&& ppEl.getDirection() != 4)
					continue;
				float h = ppEl.getDetailElement().getRectangle()[3] + 5 - rectangle[1];
				if (h > min_height)
					min_height = h;
			}
			if (min_height < 105)
				min_height = 105;
			float min_width = 60;
			// Minimum width: a direction-4 port needs its anchor x up to 5 past its detail's right
			// edge. Any other port needs 5 past the distance from its detail's left edge to the
			// box's right edge. The floor is 70.
			for (PortPrototypeElement ppe : getPortPrototypeElements()) {
				float[] rec = ppe.getDetailElement().getRectangle();
				float w = 0;
				if (ppe.getDirection() == 4)
					w = rec[2] - ppe.getPoints()[0] + 5;
				else
					w = rectangle[2] - rec[0] + 5;
				if (w > min_width) {
					min_width = w;
				}
			}
			if (min_width < 70)
				min_width = 70;
			// The dragged corner (handle index) is moved to the point, without shrinking below the
			// minimum width and height computed above.
			Geometry.moveRectanglePointTo(rectangle, point[0], point[1], handle.getIndex(), min_width, min_height);

			// Keep the internal behaviors inside the box
			for (InternalBehaviorElement ibe : getInternalBehaviorElements()) {
				// Each internal behavior keeps a 5-unit margin inside the box. These edge
				// corrections can override the dragged position.
				if (rectangle[1] > ibe.getRectangle()[1] - 5)
					rectangle[1] = ibe.getRectangle()[1] - 5;
				if (rectangle[3] < ibe.getRectangle()[3] + 5)
					rectangle[3] = ibe.getRectangle()[3] + 5;
				if (rectangle[0] > ibe.getRectangle()[0] - 5)
					rectangle[0] = ibe.getRectangle()[0] - 5;
				if (rectangle[2] < ibe.getRectangle()[2] + 5)
					rectangle[2] = ibe.getRectangle()[2] + 5;
			}
		}
		// After either branch, every port anchor is rescaled horizontally by new width / old
		// width, with vertical factor 1. Example: width 100 becoming 150 gives factor 1.5.
		float[] transformationWE = Transformation.newTransformation((rectangle[2] - rectangle[0]) / (oldRectangle[2] - oldRectangle[0]), 1,
				Geometry.getRectanglePoint(oldRectangle, 5), Geometry.getRectanglePoint(rectangle, 5));
		for (PortPrototypeElement ppEl : getPortPrototypeElements()) {
			context.invalidate(ppEl);

			float[] oldPPElPoint = new float[]{ppEl.getPoints()[0], ppEl.getPoints()[1]};
			float[] newPPElPoint = Geometry.copyPoints(oldPPElPoint);

			Transformation.transform(transformationWE, newPPElPoint);
			ppEl.getPoints()[0] = newPPElPoint[0];
			ppEl.getPoints()[1] = newPPElPoint[1];
			context.getTouchedElements().add(ppEl);

			float[] detailEl_newRec = null;
			// The port element recomputes its detail box from its new anchor. The detail's
			// sub-elements are then shifted by the pure translation between the old and new detail
			// rectangles.
			detailEl_newRec = ppEl.computePPDetailElementMovingResizingRectangle();

			PortPrototypeContentElement detailElement = ppEl.getDetailElement();
			context.invalidate(detailElement);
			float[] detailEl_oldRectangle = detailElement.getRectangle();
			detailElement.setRectangle(detailEl_newRec);
			context.getTouchedElements().add(detailElement);

			float[] transformationWE_forSubElement = Transformation.newTransformation(1, 1,
					Geometry.getRectanglePoint(detailEl_oldRectangle, 5),
					Geometry.getRectanglePoint(detailElement.getRectangle(), 5));

			for (SubElement sub : detailElement.getSubContainerElements()) {
				sub.move(handle, context, 1, transformationWE_forSubElement);
			}

			// Connections are re-adjusted and marked as touched only for ports that have them.
			if (!ppEl.getConnectionElements().isEmpty()) {
				diagram.adjustConnections(ppEl.getConnectionElements(), null, step, context);
				context.getTouchedElements().addAll(ppEl.getConnectionElements());
			}
			context.invalidate(detailElement);
			context.invalidate(ppEl);
		}
		context.invalidate(this);
	}

	public void display(GC gc, DisplayingContext context) {
		// Hidden boxes draw nothing. The font in use before the call is restored at the end.
		if (isVisible()) {
			/* Display Green square */
			if (properties.getBgColor() != null)
				gc.setBackground(context.getResources().getColor(properties.getBgColor()));
			gc.setForeground(context.getResources().getColor(getForeGrColor()));
			DrawingKit.drawRoundRectangle(gc, getRectangle(), 10, 10, false);
			/* Display text */
			Font font = gc.getFont();
			if (properties.getFontData() != null)
				gc.setFont(context.getResources().getFont(properties.getFontData()));
			if (properties.getTextColor() != null)
				gc.setForeground(context.getResources().getColor(properties.getTextColor()));
			gc.setAntialias(1);
			// The icon is resolved once and drawn 20 units left of the right edge and 4 below the
			// top.
			if (image == null) {
				image = getImage(context);
			}

			if (image != null)
				gc.drawImage(image, (int) getRectangle()[2] - 20, (int) getRectangle()[1] + 4);

			String elementName = getText();
			// Without a model the name reads "<null>" and uses the dedicated null-component
			// colour.
			if (getModel() == null)
				gc.setForeground(context.getResources().getColor(ConfigSetting21.FONTCOLOR_FOR_NULL_COMPONENTTYPE));
			float max_width = getRectangle()[2] - getRectangle()[0] - 24;
			// The height is measured on the full name, before it is shortened to fit the box width
			// minus 24.
			heightText = gc.textExtent(elementName).y;
			elementName = Utils.getDisplayText(gc, elementName, max_width);

			String[] texts = new String[]{elementName};
			ABTextDrawingKit.drawText(gc, texts, (int) getRectangle()[0] + 4, (int) getRectangle()[1] + 4,
					new Rectangle((int) getPoints()[0], (int) getPoints()[1], (int) (getPoints()[2] - getPoints()[0]), (int) (getPoints()[3] - getPoints()[1])),
					context.getResources(), getProperties(), 5, -1, true);
			gc.setFont(font);
		}

	}

	public RGB getForeGrColor() {
		// Loaded lazily from preferences. Setting null through setForeGrColor makes the next call
		// reload it.
		if (foreGrColor == null)
			foreGrColor = PreferenceValueUtils.eINSTANCE.getForeGrColor(model);
		return foreGrColor;
	}

	public void setForeGrColor(RGB foreGrColor) {
		this.foreGrColor = foreGrColor;
	}

	/* Methods of feedback */
	private void initializeFeedbackLine(FeedbackLine fbConnection, EditingContext context) {
		// Starts a connector drag. It creates a new feedback list, starts the dashed line at the
		// mouse point projected onto the outline, adds a green-square marker for every visible
		// port interface, and registers everything with the context.
		fbConnection.lineDash = new int[]{3, 4};
		fbConnection.color = context.getResources().getSystemColor(5);
		feedbacks = new ArrayList<Displayable>();
		float[] point = context.getMousePoint();
		Geometry.projectPointOnRectangle(point, getRectangle());
		Geometry.copyPoints(point, fbConnection.sourcePoint);
		feedbacks.add(fbConnection);
		getAllCompatibleObjects(feedbacks, context);
		context.getFeedbackObjects().addAll(feedbacks);
	}

	/**
	 * Handles each step of a connector drag. Step 1 may start the line, step -1 ends the drag, and
	 * other steps move the line end and update the cursor.
	 */
	private void dragConnector(int step, EditingContext context) {
		// Unselect box if some was previously selected
		if (context.getSelectedElements().size() > 0) {
			((DiagramController) context).invalidateSelectionFeedback();
			((DiagramController) context).setSelectedElements(new ArrayList<Element>());
			((DiagramController) context).updateSelectionFeedback();
		}

		// Initialise lines feedback
		FeedbackLine fbConnection = null;
		// On the first call no feedback exists yet, so the line is created. Later calls look the
		// line up among the context's feedback objects.
		if (feedbacks == null) {
			fbConnection = new FeedbackLine();
			initializeFeedbackLine(fbConnection, context);
		} else
			fbConnection = (FeedbackLine) context.getFeedbackObject(FeedbackLine.class);

		// Selected object is unselected but move or finished are done ...
		if (fbConnection == null) {
			// If the line is no longer registered, step 1 restarts it and step -1 only cleans up.
			// Any other step is ignored.
			if (step == 1) {
				fbConnection = new FeedbackLine();
				initializeFeedbackLine(fbConnection, context);
			} else if (step == -1) {
				context.getControl().setCursor(null);
				context.getFeedbackObjects().clear();
				for (Displayable displayable : feedbacks) {
					context.invalidate(displayable);
				}
				feedbacks = null;
				return;
			} else
				return;
		}

		fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step, context);
		Element targetElt = context.findElementUnder(context.getMousePoint());
		// Only a port interface element under the mouse is a valid drop target.
		boolean isCompatible = targetElt != null && targetElt instanceof PortInterfaceElement;
		// On release, feedback and cursor are cleared and feedbacks is reset. A valid target gets
		// a new provided port. Any other release throws OperationCanceledException.
		if (step == -1) {
			context.getControl().setCursor(null);
			context.getFeedbackObjects().clear();
			for (Displayable displayable : feedbacks) {
				context.invalidate(displayable);
			}
			feedbacks = null;
			if (isCompatible) {
				createProvidedPort(getModel(), (PortInterface) targetElt.getModel());
			} else
				throw new OperationCanceledException();
			return;
		}

		// Set cursor
		Cursor cursor = (targetElt != null ? context.getResources().getSystemCursor(
				isCompatible ? 21 : 20) : null);
		// The cursor stays null when the mouse is over no element.
		context.getControl().setCursor(cursor);
	}

	public void getAllCompatibleObjects(List<Displayable> feedbacks, EditingContext context) {
		Diagram diagram = context.getDiagram();
		// Only visible port interface elements get a green-square marker, which is invalidated so
		// it is drawn.
		for (Element ele : diagram.getElements()) {
			if (!(ele instanceof PortInterfaceElement))
				continue;
			PortInterfaceElement ccre = (PortInterfaceElement) ele;
			if (!ccre.isVisible())
				continue;

			GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback(ccre);
			context.invalidate(greenSquareFeedback);
			feedbacks.add(greenSquareFeedback);
		}
	}

	protected void createProvidedPort(ComponentType ct, PortInterface pi) {
		// The name base is "pP" plus the interface short name, e.g. "pPSpeed" for an interface
		// named "Speed". The component-aware utility turns it into the final short name.
		String shortName = DiagramUtils.eINSTANCE.computePortPrototypeShortName(ct, new StringBuilder("pP").append(pi.getShortName()).toString());

		// The port is linked to the component and interface, named, and then appended to the
		// component's ports.
		PPortPrototype newRPort = Autosar21Factory.eINSTANCE.createPPortPrototype();
		newRPort.setComponentType(ct);
		newRPort.setProvidedInterface(pi);
		IdentifiableUtil.setShortName(newRPort, shortName);
		ct.getPorts().add(newRPort);
	}

	public Image getImage() {
		return image;
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		// The bounds are the box grown by 12 on each axis.
		Geometry.copyPoints(getRectangle(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 12, 12);
	}

	public float[] getRectangle() {
		return rectangle;
	}

	public SElement createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSElement();
	}

	public List<String> getModelDescription() {
		return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
	}

	public float[] getPoints() {
		return getRectangle();
	}

	public void refreshDisplay(SElement element) {
		// Reads position, visibility, background colour and the "text.color" property from the
		// stored SElement. updateAdminData writes the same fields back.
		rectangle = Utils.readPosition(element.getLocation());
		visible = element.isVisible();
		properties.setBkColor(Utils.RGBOfString(element.getColor()));
		properties.setTextColor(Utils.RGBOfString(Utils.getProperty(element, "text.color")));
		properties.refreshDisplay_Text(element);
	}

	public void updateAdminData(SElement element) {
		element.setLocation(Utils.writePosition(rectangle));
		element.setVisible(visible);
		element.setColor(Utils.stringOfRGB(properties.getBgColor()));
		Utils.setProperty(element, "text.color", Utils.stringOfRGB(properties.getTextColor()));
		properties.updateAdminData_Text(element);
	}

	public void setRectangle(float[] rectangle) {
		this.rectangle = rectangle;
	}

	public void showHidePortPrototypeDetails(EditingContext context, boolean visibility) {
		// Detail visibility changes are invalidated and queued for update on the diagram.
		for (PortPrototypeElement ppEl : getPortPrototypeElements()) {
			ppEl.getDetailElement().setVisible(visibility);
			context.invalidate(ppEl.getDetailElement());
			((ABDiagram) context.getDiagram()).addElementToUpdate(ppEl.getDetailElement());
		}
	}

	public void setVisible(boolean isVisible) {
		// Visibility cascades to the internal behaviors only, not to the ports.
		visible = isVisible;
		for (InternalBehaviorElement ib : getInternalBehaviorElements()) {
			ib.setVisible(isVisible);
		}
	}

	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean visibility) {
		// Ports and internal behaviors that are selected keep their state. A behavior is changed
		// only when its visibility differs.
		super.setVisibleOfGroupRelatedItems(context, visibility);
		for (PortPrototypeElement ppe : getPortPrototypeElements()) {
			if (!context.getSelectedElements().contains(ppe)) {
				ppe.setVisibleOfGroupRelatedItems(context, visibility);
			}
		}
		for (InternalBehaviorElement ib : getInternalBehaviorElements()) {
			if (!context.getSelectedElements().contains(ib)) {
				if (ib.isVisible() != visibility)
					ib.setVisibleOfGroupRelatedItems(context, visibility);
			}
		}
	}

	public boolean canBeHidden() {
		return true;
	}

	public boolean canBeDeleted() {
		return true;
	}

	public ABElementProperties getDefaultProperties() {
		// The label drops the last four characters of the class's simple name, whatever they are,
		// and appends " elements". A class named ServiceComponentType gives "ServiceComponent
		// elements".
		String text = getModel().getClass().getSimpleName();
		text = text.substring(0, text.length() - "Type".length()) + " elements";
		ABElementProperties abp = new ABElementProperties(text, true, PreferenceValueUtils.eINSTANCE.getBkColor(model),
				PreferenceValueUtils.eINSTANCE.getFontData(model), PreferenceValueUtils.eINSTANCE.getTextColor(model));
		return abp;
	}

	private Image getImage(DisplayingContext context) {
		// Subtypes are tested in this order. Any other model gets its icon from the explorer label
		// provider.
		if (model instanceof CalprmComponentType) {
			return context.getResources().getImage("/icons/tr_CalprmComponentType.gif");
		} else if (model instanceof SensorActuatorSoftwareComponentType) {
			return context.getResources().getImage("/icons/tr_SensorActuatorSoftwareComponentType.gif");
		} else if (model instanceof ServiceComponentType) {
			return context.getResources().getImage("/icons/tr_ServiceComponentType.gif");
		} else if (model instanceof AtomicSoftwareComponentType) {
			return context.getResources().getImage("/icons/tr_AtomicSoftwareComponentType.gif");
		} else {
			return new BasicExplorerLabelProvider().getImage(getModel());
		}
	}

	public void setPoints(float[] point) {
		this.rectangle = point;
	}

	public ABElementProperties getContainerProperties() {
		return properties;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Returns null rather than an empty list, and getParent also returns null. Callers must check
	 * for null.
	 */
	public List<SubElement> getSubContainerElements() {
		return null;
	}

	public ContainerElement getParent() {
		return null;
	}

	public String getTextEditActionName() {
		return "Edit ShortName";
	}

	public ValueValidator<String> getTextValidator() {
		return DiagramUtils.eINSTANCE.getIdentifiable21ShortNameValidator(model);
	}

	public void setText(String text) {
		// Renaming does nothing without a model.
		if (model != null)
			model.setShortName(text);
	}

	public String getText() {
		String text = "<null>";
		if (getModel() != null) {
			text = getModel().getShortName();
		}
		return text;
	}

	public float[] getTextRectangle() {
		// The text area starts 4 in from the top-left and ends 22 before the right edge. Its
		// height is 1.1 times the measured text height, with integer division: heightText 15 gives
		// 165 / 10 = 16.
		return new float[]{getRectangle()[0] + 4,
				getRectangle()[1] + 4,
				getRectangle()[2] - 22,
				getRectangle()[1] + 4 + 11 * heightText / 10};
	}

	public boolean performDrop(ABElement<?> element, boolean cut, ABDiagramEditor editor, float[] newTopLeftPos) {
		if (element instanceof PortPrototypeContentElement
				|| element instanceof PortPrototypeElement) {

			// A dropped port element is handled through its detail element.
			if (element instanceof PortPrototypeElement) {
				element = ((PortPrototypeElement) element).getDetailElement();
			}
			boolean found = false;

			// If the embedding operation performs moving
			// between 2 elements, a system check of the
			// shortname has to be done
			if (cut) {
				// Allows moving in the same component type
				if (this.equals(((PortPrototypeContentElement) element).getParent()))
					return true;
				PortPrototype pp = (PortPrototype) element.getModel();
				for (PortPrototypeElement ppe : getPortPrototypeElements()) {
					if (ppe.getModel().getShortName().equals(pp.getShortName())) {
						new DialogToolkit() {
						}.error("Dupplicate shortname (\'"
								+ pp.getShortName()
								+ "\') found, operation will be canceled!");
						throw new OperationCanceledException();
					}
				}
			}
			// Compute the rectangle/position for port-proto detail
			newTopLeftPos[0] = getRectangle()[0] + 8;
			newTopLeftPos[1] = getRectangle()[1] + 100;
			while (!found) {
				boolean isSame = false;
				for (PortPrototypeElement ppe : getPortPrototypeElements()) {
					if (ppe.getDetailElement().getRectangle()[1] == newTopLeftPos[1]) {
						isSame = true;
						break;
					}
				}
				if (!isSame) {
					found = true;
				} else {
					newTopLeftPos[1] = newTopLeftPos[1] + 4;
				}
			}

		} else if (element instanceof InternalBehaviorElement) {
			// If the embedding operation performs moving
			// between 2 elements, no system check of the
			// shortname has to be done
			if (cut) {
				// Allows moving in the same component type
				if (this.equals(((InternalBehaviorElement) element).getParent()))
					return true;
			}
			// A behavior from elsewhere takes the position computed by the diagram, gets this box
			// as parent, and is placed by the diagram before the superclass handles the drop.
			ComponentTypeDiagram21 diagram = (ComponentTypeDiagram21) editor.getABDiagram();
			float[] newIBERectangle = diagram.computeNewIBERectangle(this);
			newTopLeftPos[0] = newIBERectangle[0];
			newTopLeftPos[1] = newIBERectangle[1];
			((InternalBehaviorElement) element).setParent(this);
			diagram.performDropIB(element, cut, newTopLeftPos);
		}

		return super.performDrop(element, cut, editor, newTopLeftPos);
	}

	public List<RelatedObject> searchRelatedElements() {
		// Each internal behavior and each port detail is recorded with kind 3 and its offset from
		// the box's top-left, and is linked back to this box.
		List<RelatedObject> relations = new ArrayList<RelatedObject>();
		// Add Internal Behaviors
		for (InternalBehaviorElement ibe : getInternalBehaviorElements()) {
			RelatedObject relatedIBE = new RelatedObject(ibe, 3);
			relatedIBE.setOffset(new float[]{ibe.getPoints()[0] - rectangle[0], ibe.getPoints()[1] - rectangle[1]});
			relatedIBE.addRelatedObject(this);
			relations.add(relatedIBE);
		}

		// Add PP Details
		for (PortPrototypeElement ppe : getPortPrototypeElements()) {
			PortPrototypeContentElement detailElement = ppe.getDetailElement();
			RelatedObject relatedIBE = new RelatedObject(detailElement, 3);
			relatedIBE.setOffset(new float[]{detailElement.getPoints()[0] - rectangle[0], detailElement.getPoints()[1] - rectangle[1]});
			relatedIBE.addRelatedObject(this);
			relations.add(relatedIBE);
		}

		return relations;
	}

	public void addElementToDiagram(ABDiagram diagram, ABElement<?> element, EObject eObject, float[] newPos) {
		// The element is bound to the pasted object and positioned at newPos before it is fitted
		// into this box.
		element.setModel(eObject);
		float[] oldPoint = element.getPoints();
		Utils.setPosition(element, newPos);

		if (element instanceof PortPrototypeContentElement) {
			((PortPrototypeContentElement) element).setParent(this);
			float[] ppceRec = ((PortPrototypeContentElement) element).getRectangle();
			float deltaW = 0;
			// A detail reaching past 5 units inside the box's right edge is narrowed by the excess
			// deltaW. Its sub-elements are narrowed by the same amount.
			if (ppceRec[2] > rectangle[2] - 5) {
				deltaW = ppceRec[2] - (rectangle[2] - 5);
				ppceRec[2] = ppceRec[2] - deltaW;
				element.setPoints(ppceRec);
			}
			float[] masterPoint = new float[2];
			float[] detailPoint = element.getPoints();
			// The master anchor goes 8 left of the detail, at its vertical middle. Detail
			// 108,150,200,170 puts it at (100,160). The master shares the model, joins this box's
			// port list and is queued for adding.
			masterPoint[0] = detailPoint[0] - 8;
			masterPoint[1] = detailPoint[1] + ((detailPoint[3] - detailPoint[1]) / 2);
			PortPrototypeElement master = ((PortPrototypeContentElement) element).getMaster();
			master.setModel(eObject);
			master.setParentElement(this);
			getPortPrototypeElements().add(master);
			master.setPoints(masterPoint);
			diagram.addElementToAdd(master);
			// Sub-elements are moved by the same transformation as their container, from its old
			// points to its new ones.
			float[] transformation = Transformation.newTransformation(oldPoint, detailPoint);

			for (SubElement sub : ((PortPrototypeContentElement) element).getSubContainerElements()) {
				float[] subPoints = sub.getPoints().clone();
				float[] subPosPoints = new float[]{subPoints[0], subPoints[1]};
				Transformation.transform(transformation, subPosPoints);
				subPoints[0] = subPosPoints[0];
				subPoints[1] = subPosPoints[1];
				subPoints[2] -= deltaW;
				sub.setPoints(subPoints);
				diagram.addElementToAdd(sub);
			}
		} else if (element instanceof InternalBehaviorElement) {
			((InternalBehaviorElement) element).setParent(this);
			float[] ibeRec = ((InternalBehaviorElement) element).getRectangle();
			float deltaW = 0;
			// Behaviors get the same right-edge clipping and sub-element shift, but no master
			// element.
			if (ibeRec[2] > rectangle[2] - 5) {
				deltaW = ibeRec[2] - (rectangle[2] - 5);
				ibeRec[2] = ibeRec[2] - deltaW;
				element.setPoints(ibeRec);
			}
			float[] transformation = Transformation.newTransformation(oldPoint, ibeRec);

			for (SubElement sub : ((InternalBehaviorElement) element).getSubContainerElements()) {
				float[] subPoints = sub.getPoints().clone();
				float[] subPosPoints = new float[]{subPoints[0], subPoints[1]};
				Transformation.transform(transformation, subPosPoints);
				subPoints[0] = subPosPoints[0];
				subPoints[1] = subPosPoints[1];
				subPoints[2] -= deltaW;
				sub.setPoints(subPoints);
				diagram.addElementToAdd(sub);
			}
		}
		// The element itself is queued last, after its master and sub-elements.
		diagram.addElementToAdd(element);
	}
}
