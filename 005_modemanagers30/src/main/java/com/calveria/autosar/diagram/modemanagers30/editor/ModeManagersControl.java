/*
 * Builds and drives the mode-manager side panel of a state-machine diagram editor. The upper tree
 * lists each component type that has mode declaration group prototypes, with its groups, the
 * providing ports for each group, the requiring ports those ports reach, and the runnables and RTE
 * events found behind them. The lower tree lists the modes of the current group and, for the
 * selected runnable, the events disabled (or not disabled) in each mode. createModeManagersTree
 * rebuilds the tree and three shared maps that labels, drag checks and runnableDisablingLevel
 * read. Upper-tree selection loads the matching state machine into the diagram, and drops or
 * Disable/Enable actions edit mode disabling dependencies in one undoable EMF operation.
 * createModeManagersControl must run before createModeManagersTree, which writes into
 * modeManagersExplorer.
 */
package com.calveria.autosar.diagram.modemanagers30.editor;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.components.AtomicSoftwareComponentType;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.composition.AssemblyConnectorPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.composition.ConnectorPrototype;
import autosar3x.swcomponent.composition.DelegationConnectorPrototype;
import autosar3x.swcomponent.modedeclaration.ModeDeclaration;
import autosar3x.swcomponent.modedeclaration.ModeDisablingDependency;
import autosar3x.swcomponent.modedeclaration.instanceref.ModeDisablingDependencyDependentOnMode;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar3x.swcomponent.portinterface.PortInterface;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.AsynchronousServerCallReturnsEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataReceiveErrorEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataReceivedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataSendCompletedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchedAckEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.OperationInvokedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.RTEEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.TimingEvent;
import autosar3x.util.Autosar3xFactory;

import autosarStateMachine3x.ABState;
import autosarStateMachine3x.ABStateMachine;
import autosarStateMachine3x.ABStateMachineAction;
import autosarStateMachine3x.ABTransition;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common.ui.dialogs.fields.TreeFieldPath;
import com.calveria.ab.common30.print.PrintService;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.AtomicSoftwareComponentType_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.ComponentType_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.PortPrototype_ExtendedApi;
import com.calveria.ab.common30.ui.treeitems.UiUtil;
import com.calveria.ab.common30.utils.ARPackageUtil;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.modemanagers30.statemachine.StateMachineDiagram30;
import com.calveria.autosar.diagram.modemanagers30.utils.ComponentMdgpCouple;
import com.calveria.autosar.diagram.modemanagers30.utils.TreeFieldDnD;
import com.calveria.eclipse.dialogs.CheckBoxField;
import com.calveria.eclipse.dialogs.ChoiceField;
import com.calveria.eclipse.dialogs.IFactory;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.RadioButtonRowField;
import com.calveria.eclipse.dialogs.TextField;
import com.calveria.eclipse.dialogs.validators.IValueValidator;
import com.calveria.eclipse.dialogs.validators.NotNullValidator;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.artop.ecl.emf.util.WorkspaceTransactionUtil;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ModeManagersControl {
	/**
	 * Choice in the radio row above the modes tree. It decides whether each mode row lists the
	 * runnable's events that depend on that mode or the remaining ones, and which of the Disable
	 * and Enable actions is visible.
	 */
	private enum DisabledEnabledEventEnum {
		Disabled, Enabled;

		public String toString() {
			if (this == Disabled)
				return "show disabled";
			return "show enabled";
		}
	}

	/**
	 * Result of runnableDisablingLevel for one runnable and one mode, counting only events other
	 * than mode switch and operation invoked events.
	 */
	public enum RunnableDisablingLevelEnum {
		NoDisabling, SomeDisabling, FullyDisabled
	}

	/**
	 * Prefixes for the read-only title field; refreshModesExplorer appends the runnable's short
	 * name or a placeholder text.
	 */
	private static String MODES_EXPLORER_TITLE_DISABLED = "Disabled Events by Mode for ";
	private static String MODES_EXPLORER_TITLE_ENABLED = "Enabled Events by Mode for ";
	protected ModeManagersEditor editor;
	/**
	 * Top rows of the upper tree, one per component type with groups, each the root of its own
	 * subtree; replaced as a whole by createModeManagersTree and sorted by short name.
	 */
	protected List<ModeManagersTreeElement> modeManagersTree;
	/**
	 * Current mode manager and group, updated by the upper-tree selection listener; the group also
	 * supplies the mode rows of the lower tree and the group recorded in new dependencies.
	 */
	protected ComponentType currentModeManager;
	protected ModeDeclarationGroupPrototype currentModeDeclarationGroupProto;
	protected CheckBoxField showOtherMappingsField;
	protected TreeFieldDnD<ModeManagersTreeElement> modeManagersExplorer;
	protected TextField modesTextField;
	RadioButtonRowField<DisabledEnabledEventEnum> showDisabledOrEnabledEvents;
	protected TreeFieldPath<Identifiable> modesExplorer;

	/**
	 * The editor supplies the diagram, images, state-machine lookup and the action executer used
	 * by both trees.
	 */
	ModeManagersControl(ModeManagersEditor editor) {
		this.editor = editor;
	}

	private StateMachineDiagram30 getDiagram() {
		return editor.getDiagram();
	}

	private DiagramController getDiagramController() {
		return editor.getDiagramController();
	}

	/**
	 * Runnable whose events the lower tree shows; set by refreshModesExplorer and null when no
	 * runnable is selected, in which case the lower tree's getImage gives no icons and getChildren
	 * gives no event rows.
	 */
	private RunnableEntity currentRunnable = null;
	/**
	 * Runnables collected for each mode manager, keyed by the component type of the top row.
	 */
	protected HashMap<ComponentType, Set<RunnableEntity>> mapOfRunnablesByModeManager;
	/**
	 * Events grouped by the runnable each one starts (getStartOnEvent), each event listed once;
	 * shared across all mode managers and read by tree building, drag checks and
	 * runnableDisablingLevel.
	 */
	protected HashMap<RunnableEntity, List<RTEEvent>> mapOfRTEEvents;
	/**
	 * Mode switch events grouped by the pair of mode manager and the group their mode belongs to.
	 */
	protected HashMap<ComponentMdgpCouple, List<ModeSwitchEvent>> mapOfModeSwitchEvents;

	public TreeFieldDnD<ModeManagersTreeElement> getModeManagersExplorer() {
		return modeManagersExplorer;
	}

	public TreeFieldPath<Identifiable> getModesExplorer() {
		return modesExplorer;
	}

	public List<ModeManagersTreeElement> getModeManagersTree() {
		return modeManagersTree;
	}

	/**
	 * Creates both trees, the title field and the radio row, wires their listeners and actions,
	 * then lays them out in a vertical sash form which it returns.
	 */
	protected Composite createModeManagersControl(Composite parent) {

		// Upper tree: each row wraps one model object, and icons, labels and drag rules depend on
		// that object's kind.
		modeManagersExplorer = new TreeFieldDnD<ModeManagersTreeElement>(null) {
			@Override
			public Image getImage(ModeManagersTreeElement obj) {
				if (obj.getItem() instanceof ComponentType) {
					return editor
							.getSwtResources()
							.getImage(
									"/icons/"
											+ ComponentType_ExtendedApi
													.getImageName((ComponentType) obj
															.getItem()) + ".gif");
				} else if (obj.getItem() instanceof ModeDeclarationGroupPrototype) {
					return editor
							.getSwtResources()
							.getImage(
									"/icons/ModeDeclarationGroupPrototype.gif");
				} else if (obj.getItem() instanceof RunnableEntity) {
					RunnableEntity runnable = (RunnableEntity) obj.getItem();
					// A runnable gets the "unused" icon when isUnused finds no state machine
					// action of its top component's groups that runs it.
					if (isUnused(runnable, obj)) {
						return editor.getSwtResources().getImage(
								"/icons/runnableUnused.gif");
					} else {
						return editor.getSwtResources().getImage(
								"/icons/runnable.gif");
					}
				} else if (obj.getItem() instanceof PPortPrototype) {
					return editor.getSwtResources().getImage(
							"/icons/PPortPrototypeSRI.gif");
				} else if (obj.getItem() instanceof RPortPrototype) {
					return editor.getSwtResources().getImage(
							"/icons/RPortPrototypeSRI.gif");
				} else if (obj.getItem() instanceof RTEEvent) {
					return getRTEEventIcon((RTEEvent) obj.getItem());
				}
				return null;
			}

			@Override
			public String getText(ModeManagersTreeElement obj) {
				if (obj.getItem() instanceof ComponentType) {
					ComponentType comp = (ComponentType) obj.getItem();
					return IdentifiableUtil30.getNameAndPath(comp);
				} else if (obj.getItem() instanceof ModeDeclarationGroupPrototype) {
					ModeDeclarationGroupPrototype mdgp = (ModeDeclarationGroupPrototype) obj
							.getItem();
					// A group whose type is not set is labelled with "?" in place of the type
					// name.
					if (mdgp.getType() != null) {
						return mdgp.getType().getShortName() + "."
								+ IdentifiableUtil30.getNameAndPath(mdgp);
					} else {
						return "?." + IdentifiableUtil30.getNameAndPath(mdgp);
					}
				} else if (obj.getItem() instanceof RunnableEntity) {
					return printRunnable((RunnableEntity) obj.getItem());
				} else if (obj.getItem() instanceof PPortPrototype) {
					PPortPrototype pport = (PPortPrototype) obj.getItem();
					return pport.getShortName() + " ("
							+ pport.getProvidedInterface().getShortName()
							+ ")";
				} else if (obj.getItem() instanceof RPortPrototype) {
					RPortPrototype rport = (RPortPrototype) obj.getItem();
					return IdentifiableUtil30.getNameAndPath(rport)
							+ " ("
							+ rport.getRequiredInterface().getShortName() + ")";
				}
				// Every other kind of row, such as an RTE event, uses the shared print service.
				return PrintService.instance.print(obj.getItem());
			}

			@Override
			public List<ModeManagersTreeElement> getChildren(
					ModeManagersTreeElement obj) {
				return obj.getChildren();
			}

			@Override
			public ModeManagersTreeElement getParent(
					ModeManagersTreeElement element) {
				return element.getParent();
			}

			@Override
			public boolean canDrag(ModeManagersTreeElement obj) {
				if (obj.getItem() instanceof RunnableEntity) {
					if (!obj.getChildren().isEmpty())
						return true;
				} else if (obj.getItem() instanceof RTEEvent) {
					if (!(obj.getItem() instanceof ModeSwitchEvent)
							&& !(obj.getItem() instanceof OperationInvokedEvent))
						return true;
				}
				return false;
			}

			@Override
			public boolean canDrag(List<ModeManagersTreeElement> objList) {
				for (ModeManagersTreeElement obj : objList) {
					if (obj.getItem() instanceof RunnableEntity) {
						if (!obj.getChildren().isEmpty())
							return true;
					} else if (obj.getItem() instanceof RTEEvent) {
						if (!(obj.getItem() instanceof ModeSwitchEvent)
								&& !(obj.getItem() instanceof OperationInvokedEvent))
							return true;
					}
				}
				return false;
			}
		};
		modeManagersExplorer.setCanDragAndDrop(true);
		modeManagersExplorer.setMultiple(true);
		modeManagersExplorer.setActionExecuter(editor);
		modeManagersExplorer.addPropertyChangeListener(new PropertyChangeListener() {

			// Any property whose name starts with "selection" counts. The branches pick the new
			// current group: a selected group is taken as is; a P-port takes its parent row's
			// group; a component or any row under a different top component keeps the current
			// group only if that component still offers it, otherwise it takes the component's
			// first group.
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().startsWith("selection")) {
					boolean noDiagram = true;
					ModeManagersTreeElement selection = (ModeManagersTreeElement) modeManagersExplorer
							.getSelection();
					if (selection != null) {
						boolean stateMachineChanged = false;
						if (selection.getItem() instanceof ModeDeclarationGroupPrototype
								&& currentModeDeclarationGroupProto != (ModeDeclarationGroupPrototype) selection
										.getItem()) {
							currentModeDeclarationGroupProto = (ModeDeclarationGroupPrototype) selection
									.getItem();
							stateMachineChanged = true;
						} else if (selection.getItem() instanceof PPortPrototype
								&& currentModeDeclarationGroupProto != (ModeDeclarationGroupPrototype) selection
										.getParent().getItem()) {
							currentModeDeclarationGroupProto = (ModeDeclarationGroupPrototype) selection
									.getParent().getItem();
							stateMachineChanged = true;
						} else if (selection.getItem() instanceof ComponentType
								&& currentModeManager != (ComponentType) selection
										.getItem()) {
							currentModeManager = (ComponentType) selection
									.getItem();
							List<ModeDeclarationGroupPrototype> mdgps = editor
									.getModeDeclarationGroupPrototypes(currentModeManager);
							// Components reach the tree only when this list was non-empty at build
							// time, which is what get(0) relies on.
							if (!mdgps
									.contains(currentModeDeclarationGroupProto)) {
								currentModeDeclarationGroupProto = mdgps
										.get(0);
							}
							stateMachineChanged = true;
						} else if (selection.getTopComponent() != currentModeManager) {
							List<ModeDeclarationGroupPrototype> mdgps = editor
									.getModeDeclarationGroupPrototypes(selection.getTopComponent());
							if (!mdgps
									.contains(currentModeDeclarationGroupProto)) {
								currentModeDeclarationGroupProto = mdgps.get(0);
							}
							stateMachineChanged = true;
						}
						// Set after every branch, so the current mode manager always follows the
						// top row of the selection.
						currentModeManager = selection.getTopComponent();
						// A diagram is shown only for a group with a type; otherwise noDiagram
						// stays true and the diagram is cleared below.
						if (currentModeDeclarationGroupProto != null
								&& currentModeDeclarationGroupProto.getType() != null) {
							noDiagram = false;
							// The state machine is stored in the component's extensions under an
							// ID the editor derives from the group; it is created when absent and
							// updated otherwise, then loaded into the diagram.
							if (stateMachineChanged) {
								String stateMachineID = editor
										.getStateMachineID(currentModeDeclarationGroupProto);
								ABStateMachine stateMachine = (ABStateMachine) currentModeManager
										.getExtensions().get(stateMachineID);
								if (stateMachine == null) {
									stateMachine = editor.createStateMachine(
											currentModeManager,
											currentModeDeclarationGroupProto);
								} else {
									editor.updateStateMachineTransaction(
											stateMachine, currentModeManager,
											currentModeDeclarationGroupProto,
											false);
								}
								getDiagram().setModel(currentModeManager,
										currentModeDeclarationGroupProto);
								getDiagram().setStateMachine(stateMachine);
								getDiagram().init();
								getDiagram().refreshDiagram();
							}
						}
						// The lower tree follows the runnable row: the runnable itself, or the
						// event's parent runnable row; any other row clears it.
						if (selection.getItem() instanceof RunnableEntity) {
							refreshModesExplorer(selection);
						} else if (selection.getItem() instanceof RTEEvent) {
							refreshModesExplorer(selection.getParent());
						} else {
							refreshModesExplorer(null);
						}
					}
					// Reached when nothing is selected or the group has no type: current state is
					// reset and the diagram is emptied.
					if (noDiagram) {
						currentModeManager = null;
						currentModeDeclarationGroupProto = null;
						getDiagram().setModel(null, null);
						getDiagram().setStateMachine(null);
						getDiagram().init();
						getDiagram().refreshDiagram();
					}
				}
			}
		});

		// Opens the dialog that turns a component into a mode manager by adding a providing port.
		modeManagersExplorer
				.addAction(new Action.Stub("New Mode Manager", null,
						3) {
					public void run() {
						createOrDefineAsModeManager();
					}
				});
		modeManagersExplorer.addAction(new Action.Stub("Refresh", null,
				16777233) {
			public void run() {
				refreshModeManagersTree();
			}
		});

		// Passes the model object of the selected row to the editor as its last selection; rows
		// holding non-ARObject items are ignored.
		modeManagersExplorer.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().startsWith("selection")
						&& modeManagersExplorer.getSelection() != null) {
					Object item = ((ModeManagersTreeElement) modeManagersExplorer
							.getSelection()).getItem();
					if (item instanceof ARObject) {
						editor.setLastControlSelection((ARObject) item);
					}
				}
			}
		});

		modesTextField = new TextField(null);
		modesTextField.setReadOnly(true);
		showDisabledOrEnabledEvents = new RadioButtonRowField<DisabledEnabledEventEnum>(
				null, Arrays.asList(DisabledEnabledEventEnum.values()));
		// Switching between the disabled and enabled views rebuilds the lower tree for the same
		// upper selection, so its title and event lists follow the new view.
		showDisabledOrEnabledEvents
				.addPropertyChangeListener(new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if (evt.getPropertyName().startsWith("selection")
								&& modeManagersExplorer.getSelection() != null) {
							ModeManagersTreeElement selection = (ModeManagersTreeElement) modeManagersExplorer
									.getSelection();
							if (selection.getItem() instanceof RunnableEntity) {
								refreshModesExplorer(selection);
							} else if (selection.getItem() instanceof RTEEvent) {
								refreshModesExplorer(selection.getParent());
							} else {
								refreshModesExplorer(null);
							}
						}
					}
				});

		// Lower tree, addressed by paths: root rows are the modes of the current group and their
		// children are RTE events of the current runnable.
		modesExplorer = new TreeFieldPath<Identifiable>(null) {

			public String getText(List<Identifiable> path) {
				if (!path.isEmpty()) {
					// A row is labelled by the last object on its path.
					return PrintService.instance.print(path.get(path.size() - 1));
				} else {
					return "?";
				}
			}

			public Image getImage(List<Identifiable> path) {
				if (path.isEmpty()) {
					return null;
				}
				// Mode icons reflect runnableDisablingLevel of the current runnable in that mode;
				// event rows use the event icons.
				if (currentRunnable == null) {
					return null;
				}
				int lastIndex = path.size()-1;
				if (path.get(lastIndex) instanceof ModeDeclaration) {
					ModeDeclaration modeDecl = (ModeDeclaration) path.get(lastIndex);
					RunnableDisablingLevelEnum runnableDisablingLevel = runnableDisablingLevel(currentRunnable, modeDecl);
					if (runnableDisablingLevel == RunnableDisablingLevelEnum.FullyDisabled) {
						return editor
								.getSwtResources()
								.getImage(
										"/icons/ModeDeclarationRunnableDisabled.gif");
					} else if (runnableDisablingLevel == RunnableDisablingLevelEnum.SomeDisabling) {
						return editor
								.getSwtResources()
								.getImage(
										"/icons/ModeDeclarationRunnableSomeDisabling.gif");
						
					} else {
						return editor
								.getSwtResources()
								.getImage(
										"/icons/ModeDeclaration.gif");
					}
				} else if (path.get(lastIndex) instanceof RTEEvent) {
					return getRTEEventIcon((RTEEvent)path.get(lastIndex));
				}
				return null;
			}

			public List<Identifiable> getChildren(List<Identifiable> path) {
				// Only mode rows (paths of length one) have children. Disabled view: the
				// runnable's events whose dependency names this mode, each once. Enabled view: all
				// the runnable's events minus those. Example: events A, B, C with only B depending
				// on mode M give B under M in the disabled view and A, C in the enabled view.
				List<Identifiable> events = new ArrayList<Identifiable>();
				if (path.size() == 1 && currentRunnable != null) {
					ModeDeclaration modedecl = (ModeDeclaration) path.get(0);
					List<RTEEvent> runnableEvents = mapOfRTEEvents
							.get(currentRunnable);
					if (runnableEvents != null) {
						for (RTEEvent evt : runnableEvents) {
							if (evt.getModeDependency() != null
									&& evt.getModeDependency()
											.getDependentOnModes() != null) {
								for (ModeDisablingDependencyDependentOnMode mddd : evt
										.getModeDependency()
										.getDependentOnModes()) {
									if (mddd.getModeDeclaration() == modedecl) {
										if (!events.contains(evt)) {
											events.add(evt);
										}
									}
								}
							}
						}
						// The enabled list is built from the full event list, so it also holds
						// mode switch and operation invoked events.
						if (showDisabledOrEnabledEvents.getSelection() == DisabledEnabledEventEnum.Enabled) {
							List<Identifiable> disabledEvents = new ArrayList<Identifiable>(events);
							events.clear();
							events.addAll(mapOfRTEEvents
									.get(currentRunnable));
							events.removeAll(disabledEvents);
						}
					}
				}
				return events;
			}
			
			public boolean canDrag(List<Identifiable> path) {
				// Only event rows (second element of the path) can be dragged from the lower tree.
				if (path.size() > 1 && path.get(1) instanceof RTEEvent) {
					return true;
				}
				return false;
			}
			
			public void dragOver(DropTargetEvent event, List<Identifiable> path) {
				// A drop is allowed only on a mode row, when the upper selection holds only
				// runnable and event rows, all selected events share one parent row, and at least
				// one selected or contained event would change: in the disabled view one not yet
				// disabled in the mode, in the enabled view one that is.
				if (path.size() > 0) {
					boolean canDrop = (path.size() == 1 && path.get(0) instanceof ModeDeclaration);
					if (canDrop) {
						ModeDeclaration modedecl = (ModeDeclaration) path.get(0);
						List<ModeManagersTreeElement> sourceSelections = getModeManagersExplorer().getSelections();
						List<RTEEvent> events = new ArrayList<RTEEvent>();
						ModeManagersTreeElement runnableSelection = null;
						boolean badSelection = false;
						if (sourceSelections != null && !sourceSelections.isEmpty()) {
							for (ModeManagersTreeElement treeElt : sourceSelections) {
								if (       ! (treeElt.getItem() instanceof RTEEvent)
								        && ! (treeElt.getItem() instanceof RunnableEntity) ) {
									badSelection = true;
									break;
								}
								if (treeElt.getItem() instanceof RTEEvent) {
									RTEEvent evt = (RTEEvent) treeElt.getItem();
									// Mode switch and operation invoked events are ignored for
									// both the shared-parent check and the change count.
									if (evt instanceof ModeSwitchEvent || evt instanceof OperationInvokedEvent) {
										continue;
									}
									if (runnableSelection == null) {
										runnableSelection = treeElt.getParent();
									} else if (runnableSelection != treeElt.getParent()) {
										badSelection = true;
										break;
									}
									boolean found = false;
									if (evt.getModeDependency() != null) {
										for (ModeDisablingDependencyDependentOnMode mddd : evt
												.getModeDependency()
												.getDependentOnModes()) {
											if (mddd.getModeDeclaration() == modedecl) {
												found = true;
												break;
											}
										}
									}
									// && binds tighter than ||, so this reads (not disabled and
									// disabled view) or (disabled and enabled view): the events a
									// drop would change.
									if (! found && showDisabledOrEnabledEvents.getSelection() == DisabledEnabledEventEnum.Disabled || 
											found && showDisabledOrEnabledEvents.getSelection() == DisabledEnabledEventEnum.Enabled) {
										events.add(evt);
									}
								}
								// A selected runnable contributes all its countable events, tested
								// the same way as single events.
								if (treeElt.getItem() instanceof RunnableEntity) {
									RunnableEntity runnable = (RunnableEntity) treeElt.getItem();
									List<RTEEvent> runnableEvents = mapOfRTEEvents.get(runnable);
									if (runnableEvents != null) {
										for (RTEEvent evt : runnableEvents) {
											if (evt instanceof ModeSwitchEvent || evt instanceof OperationInvokedEvent) {
												continue;
											}
											boolean found = false;
											if (evt.getModeDependency() != null) {
												for (ModeDisablingDependencyDependentOnMode mddd : evt
														.getModeDependency()
														.getDependentOnModes()) {
													if (mddd.getModeDeclaration() == modedecl) {
														found = true;
														break;
													}
												}
											}
											if (! found && showDisabledOrEnabledEvents.getSelection() == DisabledEnabledEventEnum.Disabled || 
													found && showDisabledOrEnabledEvents.getSelection() == DisabledEnabledEventEnum.Enabled) {
												events.add(evt);
											}
										}
									}
								}
							}
						}
						// Example: in the disabled view, dragging runnable R whose countable
						// events are all already disabled in mode M gives an empty list and
						// refuses the drop.
						canDrop = (!badSelection && !events.isEmpty());
					}
					// With an empty path the event's detail is left as it was.
					if (canDrop) {
						event.detail = DND.DROP_MOVE;
					} else {
						event.detail = DND.DROP_NONE;
					}
				}
			}
		
			public void drop(DropTargetEvent event, List<Identifiable> path) {
				// The cast assumes the target is a mode row, the only row dragOver accepts.
				if (path.size() > 0) {
					ModeDeclaration modedecl = (ModeDeclaration) path.get(0);
					List<ModeManagersTreeElement> sourceSelections = getModeManagersExplorer().getSelections();
					if (sourceSelections != null && !sourceSelections.isEmpty()) {
						// Unlike dragOver, every countable event is collected; disabling an
						// already disabled event or enabling an enabled one changes nothing, so
						// the extra events are harmless.
						List<RTEEvent> events = new ArrayList<RTEEvent>();
						ModeManagersTreeElement runnableSelection = null;
						for (ModeManagersTreeElement treeElt : sourceSelections) {
							if (       ! (treeElt.getItem() instanceof RTEEvent)
							        && ! (treeElt.getItem() instanceof RunnableEntity) ) {
								// Any row other than a runnable or event cancels the whole drop.
								return;
							}
							if (treeElt.getItem() instanceof RTEEvent) {
								RTEEvent evt = (RTEEvent) treeElt.getItem();
								if (evt instanceof ModeSwitchEvent || evt instanceof OperationInvokedEvent) {
									continue;
								}
								if (runnableSelection == null) {
									runnableSelection = treeElt.getParent();
								} else if (runnableSelection != treeElt.getParent()) {
									return;
								}
								events.add(evt);
							}
							if (treeElt.getItem() instanceof RunnableEntity) {
								// A selected runnable row becomes the runnable that the operation
								// refreshes and checks.
								runnableSelection = treeElt;
								RunnableEntity runnable = (RunnableEntity) treeElt.getItem();
								List<RTEEvent> runnableEvents = mapOfRTEEvents.get(runnable);
								if (runnableEvents != null) {
									for (RTEEvent evt : runnableEvents) {
										if (evt instanceof ModeSwitchEvent || evt instanceof OperationInvokedEvent) {
											continue;
										}
										events.add(evt);
									}
								}
							}
						}
						if (events.isEmpty()) {
							return;
						}
						// The current view decides the edit: a drop in the disabled view disables
						// the events for the mode, a drop in the enabled view enables them.
						enableOrDisableEventsForMode(modedecl, events, currentModeDeclarationGroupProto, runnableSelection, (DisabledEnabledEventEnum) showDisabledOrEnabledEvents.getSelection());
					}
				}
			}
		};
		modesExplorer.setCanDragAndDrop(true);
		modesExplorer.setMultiple(true);
		modesExplorer.setActionExecuter(editor);
		// Disable is offered only in the enabled view, when every selected lower-tree row is an
		// event row under one mode and is not a mode switch or operation invoked event; it returns
		// 1 for that case and 3 otherwise.
		modesExplorer.addAction(new Action.Stub("Disable",
				null, 3) {
			@Override
			public int getVisibility() {
				if (showDisabledOrEnabledEvents.getSelection() == DisabledEnabledEventEnum.Enabled) {
					List<List<Identifiable>> selectionPaths = modesExplorer.getSelectionPaths();
					if (selectionPaths.isEmpty()) {
						return 3;
					}
					ModeDeclaration modedecl = null;
					for (List<Identifiable> sel : selectionPaths) {
						if (sel.size() != 2) {
							return 3;
						}
						if (! (sel.get(1) instanceof RTEEvent)) {
							return 3;
						}
						if (sel.get(1) instanceof ModeSwitchEvent) {
							return 3;
						}
						if (sel.get(1) instanceof OperationInvokedEvent) {
							return 3;
						}
						if (modedecl == null) {
							modedecl = (ModeDeclaration) sel.get(0);
						} else if (modedecl != (ModeDeclaration) sel.get(0)) {
							return 3;
						}
					}
					return 1;
				}
				return 3;
			}

			public void run() {
				// All paths share one mode, as the visibility check requires, so the first path's
				// mode is used for all events.
				List<List<Identifiable>> selectionPaths = modesExplorer.getSelectionPaths();
				List<RTEEvent> events = new ArrayList<RTEEvent>();
				ModeDeclaration modedecl = null;
				for (List<Identifiable> sel : selectionPaths) {
					RTEEvent evt = (RTEEvent) sel.get(1);
					events.add(evt);
					if (modedecl == null) {
						modedecl = (ModeDeclaration) sel.get(0);
					}
				}
				if (!events.isEmpty()) {
					ModeDeclarationGroupPrototype mdgp = getCurrentModeDeclarationGroupPrototype();
					enableOrDisableEventsForMode(modedecl, events, mdgp, getRunnableSelection(), DisabledEnabledEventEnum.Disabled);
				}
			}
		});
		// Mirror of Disable: offered in the disabled view under the same selection rules, and
		// removes the dependency on the mode.
		modesExplorer.addAction(new Action.Stub("Enable",
				null, 3) {
			@Override
			public int getVisibility() {
				if (showDisabledOrEnabledEvents.getSelection() == DisabledEnabledEventEnum.Disabled) {
					List<List<Identifiable>> selectionPaths = modesExplorer.getSelectionPaths();
					if (selectionPaths.isEmpty()) {
						return 3;
					}
					ModeDeclaration modedecl = null;
					for (List<Identifiable> sel : selectionPaths) {
						if (sel.size() != 2) {
							return 3;
						}
						if (! (sel.get(1) instanceof RTEEvent)) {
							return 3;
						}
						if (sel.get(1) instanceof ModeSwitchEvent) {
							return 3;
						}
						if (sel.get(1) instanceof OperationInvokedEvent) {
							return 3;
						}
						if (modedecl == null) {
							modedecl = (ModeDeclaration) sel.get(0);
						} else if (modedecl != (ModeDeclaration) sel.get(0)) {
							return 3;
						}
					}
					return 1;
				}
				return 3;
			}

			public void run() {
				List<List<Identifiable>> selectionPaths = modesExplorer.getSelectionPaths();
				List<RTEEvent> events = new ArrayList<RTEEvent>();
				ModeDeclaration modedecl = null;
				for (List<Identifiable> sel : selectionPaths) {
					RTEEvent evt = (RTEEvent) sel.get(1);
					events.add(evt);
					if (modedecl == null) {
						modedecl = (ModeDeclaration) sel.get(0);
					}
				}
				if (!events.isEmpty()) {
					ModeDeclarationGroupPrototype mdgp = getCurrentModeDeclarationGroupPrototype();
					enableOrDisableEventsForMode(modedecl, events, mdgp, getRunnableSelection(), DisabledEnabledEventEnum.Enabled);
				}
			}
		});
		// Passes the lower-tree selection to the editor as its last selection.
		modesExplorer.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().startsWith("selection")
						&& modesExplorer.getSelection() != null) {
					editor.setLastControlSelection((ARObject) modesExplorer
							.getSelection());
				}
			}
		});

		IFactory.Standard factory = new IFactory.Standard();

		// Upper tree above, title field, radio row and lower tree below, splitting the height 60
		// to 40.
		SashForm modeManagersTabSashform = new SashForm(parent, SWT.SMOOTH
				| SWT.VERTICAL);
		Composite modeManagersTreeComposite = (Composite) factory
				.createComposite(modeManagersTabSashform, SWT.NONE);
		modeManagersTreeComposite.setLayout(factory.createStandardLayout());
		modeManagersExplorer.createWidgets(modeManagersTreeComposite, factory);
		Composite modesComposite = new Composite(modeManagersTabSashform,
				SWT.BORDER);
		modesComposite.setLayout(factory.createStandardLayout());
		modesTextField.createWidgets(modesComposite, factory);
		showDisabledOrEnabledEvents.createWidgets(modesComposite, factory);
		modesExplorer.createWidgets(modesComposite, factory);
		modeManagersTabSashform.setWeights(new int[] { 60, 40 });
		
		// The panel starts in the disabled view.
		showDisabledOrEnabledEvents.setSelection(DisabledEnabledEventEnum.Disabled);
		
		return modeManagersTabSashform;
	}

	/**
	 * Picks an icon by the event's kind, testing subtypes in this order; kinds not listed get no
	 * icon.
	 */
	protected Image getRTEEventIcon(RTEEvent evt) {
		if (evt instanceof AsynchronousServerCallReturnsEvent) {
			return editor.getSwtResources().getImage(
			"/icons/AsynchronousServerCallReturnsEvent.gif");
		}
		if (evt instanceof DataReceivedEvent) {
			return editor.getSwtResources().getImage(
					"/icons/DataReceivedEvent.gif");
		}
		if (evt instanceof DataReceiveErrorEvent) {
			return editor.getSwtResources().getImage(
			"/icons/DataReceiveErrorEvent.gif");
		}
		if (evt instanceof DataSendCompletedEvent) {
			return editor.getSwtResources().getImage(
			"/icons/DataSendCompletedEvent.gif");
		}
		if (evt instanceof ModeSwitchEvent) {
			return editor.getSwtResources().getImage(
					"/icons/ModeSwitchEvent.gif");
		}
		if (evt instanceof ModeSwitchedAckEvent) {
			return editor.getSwtResources().getImage(
					"/icons/ModeSwitchAckEvent.gif");
		}
		if (evt instanceof OperationInvokedEvent) {
			return editor.getSwtResources().getImage(
					"/icons/OperationInvokedEvent.gif");
		}
		if (evt instanceof TimingEvent) {
			return editor.getSwtResources().getImage(
					"/icons/TimingEvent.gif");
		}
		return null;
	}

	public String printRunnable(RunnableEntity runnable) {
		// Label "(ComponentName) RunnableName [path]" built from the runnable's internal
		// behavior's component; also the sort key for runnable rows in createModeManagersTree.
		return "("
				+ runnable.getInternalBehavior().getComponent().getShortName()
				+ ") " + runnable.getShortName() + " ["
				+ IdentifiableUtil30.getPath(runnable) + "]";
	}

	/**
	 * Opens a dialog to choose a component that is not yet a mode manager and a
	 * sender receiver interface with mode groups, then adds to that component a new
	 * provided port typed by the chosen interface and refreshes the tree.
	 */
	protected void createOrDefineAsModeManager() {
		DialogToolkit  dialogUtil = new DialogToolkit() {};
		final ModeManagersEditorInput input = (ModeManagersEditorInput) getDiagram().getEditor().getEditorInput();
		final EObject context = (EObject) input.getModel();
		// Candidates are all component types of the model except those already shown as mode
		// managers.
		List<ComponentType> candidateComponents = ARPackageUtil
				.getAllIdentifiablesSorted(context, ComponentType.class);
		for (ModeManagersTreeElement elt : modeManagersTree) {
			candidateComponents.remove(elt.getItem());
		}
		final TextField fPPortShortname = new TextField("new Provided Port name", "", null);
		// The port-name validator starts with an empty name list and is rebuilt from the chosen
		// component's identifiables once one is picked.
		UiUtil.setShortNameTextFieldValidator(fPPortShortname, Collections.EMPTY_LIST);
		final ChoiceField<ComponentType> fModeManager = new ChoiceField<ComponentType>("Component", null, candidateComponents) {
			@Override
			public String getText(ComponentType element) {
				return IdentifiableUtil30.getNameAndPath(element);
			}
			@Override
			public void setValue(ComponentType value) {
				if (value != null) {
					UiUtil.setShortNameTextFieldValidator(fPPortShortname,
						IdentifiableUtil30.getIdentifiables(value));
				}
				super.setValue(value);
			}
		};
		fModeManager.setOptional(false);
		fModeManager.setValidator((IValueValidator) new NotNullValidator("Type is mandatory", 3));
		List<SenderReceiverInterface> candidateSRIs = new ArrayList<SenderReceiverInterface>();
		// Only sender receiver interfaces with at least one mode group are offered.
		for (SenderReceiverInterface sri : ARPackageUtil.getAllIdentifiablesSorted(context, SenderReceiverInterface.class)) {
			if (!sri.getModeGroups().isEmpty()) {
				candidateSRIs.add(sri);
			}
		}
		final ChoiceField<SenderReceiverInterface> fSRI = new ChoiceField<SenderReceiverInterface>("Sender Receiver Interface with Mode Group(s)", null, candidateSRIs) {
			@Override
			public String getText(SenderReceiverInterface element) {
				// Each group is shown as its type short name, or "?" when untyped, directly
				// followed by its own short name, with commas between groups.
				String result = IdentifiableUtil30.getNameAndPath(element)+" (";
				int count = 0;
				for (ModeDeclarationGroupPrototype mdgp : element.getModeGroups()) {
					count++;
					result += (mdgp.getType() == null ? "?" :mdgp.getType().getShortName())+mdgp.getShortName();
					if (count < element.getModeGroups().size()) {
						result += ",";
					}
				}
				return result;
			}
		};
		fSRI.setOptional(false);
		fSRI.setValidator((IValueValidator) new NotNullValidator("Type is mandatory", 3));
		dialogUtil.openDialog(SWT.NONE,
				"Define a Component as a new Mode Manager",
				new IField[] { fModeManager, fPPortShortname, fSRI } );
		// Only when both a component and an interface were chosen is the new P-port added to the
		// component's ports, after which the tree is rebuilt so the component appears.
		if (fModeManager.getValue() != null && fSRI.getValue() != null) {
			ComponentType component = (ComponentType) fModeManager.getValue();
			PPortPrototype newPPort = Autosar3xFactory.eINSTANCE.createPPortPrototype();
			newPPort.setShortName(fPPortShortname.getValue());
			newPPort.setProvidedInterface((PortInterface) fSRI.getValue());
			component.getPorts().add(newPPort);
			refreshModeManagersTree();
		}
	}

	/**
	 * Runnable row for the upper selection: the runnable itself or the parent of a selected event;
	 * null for any other row.
	 */
	protected ModeManagersTreeElement getRunnableSelection() {
		ModeManagersTreeElement selection = (ModeManagersTreeElement) getModeManagersExplorer().getSelection();
		if (selection.getItem() instanceof RunnableEntity) {
			return selection;
		} else if (selection.getItem() instanceof RTEEvent) {
			return selection.getParent();
		}
		return null;
	}

	public void refreshModesExplorer(ModeManagersTreeElement runnableSelection) {
		// Fills the lower tree with the modes of the current group (none when it is missing or
		// untyped), sets the title from the view and runnable, and records the runnable that
		// getChildren and getImage read.
		List<Identifiable> result = new ArrayList<Identifiable>();
		String title = "";
		if (showDisabledOrEnabledEvents.getSelection() == DisabledEnabledEventEnum.Disabled) {
			title = MODES_EXPLORER_TITLE_DISABLED;
		} else {
			title = MODES_EXPLORER_TITLE_ENABLED;
		}
		if (runnableSelection != null) {
			currentRunnable = (RunnableEntity) runnableSelection.getItem();
			if (currentModeDeclarationGroupProto != null
					&& currentModeDeclarationGroupProto.getType() != null) {
				EList<ModeDeclaration> modeDeclarations = currentModeDeclarationGroupProto.getType().getModeDeclarations();
				result.addAll(modeDeclarations);
			}
			modesTextField.setValue(title+currentRunnable.getShortName());
			modesTextField.setEnabled(true);
		} else {
			currentRunnable = null;
			modesTextField.setValue(title + "(no selected runnable)");
			modesTextField.setEnabled(false);
		}
		modesExplorer.setValue(result);
	}

	private void enableOrDisableEventsForMode(final ModeDeclaration modedecl,
			final List<RTEEvent> events, final ModeDeclarationGroupPrototype mdgp, final ModeManagersTreeElement runnableSelection, 
			final DisabledEnabledEventEnum enabledDisabled) {
		TransactionalEditingDomain editingDomain = WorkspaceEditingDomainUtil
				.getEditingDomain(modedecl);
		AbstractEMFOperation operation = new AbstractEMFOperation(editingDomain,
				"Create ModeDisablingDependencyDependentOnMode",
				WorkspaceTransactionUtil.getDefaultTransactionOptions()) {

			protected IStatus doExecute(IProgressMonitor monitor,
					IAdaptable info) throws ExecutionException {
				// Each event is disabled or enabled for the mode according to the requested
				// direction, within the same operation.
				for (RTEEvent evt : events) {
					if (enabledDisabled == DisabledEnabledEventEnum.Disabled) {
						disableEventForMode(modedecl, evt, mdgp);
					} else {
						enableEventForMode(modedecl, evt, mdgp);
					}
				}
				// After the edits the lower tree is rebuilt, and if every countable event of the
				// runnable is now disabled in this mode, the diagram removes the runnable from
				// that mode's state.
				refreshModesExplorer(runnableSelection);
				RunnableEntity runnable = (RunnableEntity) runnableSelection.getItem();
				if (runnableDisablingLevel(runnable, modedecl) == RunnableDisablingLevelEnum.FullyDisabled) {
					getDiagram().removeRunnableInState(runnable, modedecl);
				}
				return Status.OK_STATUS;
			}
		};
		operation.addContext(WorkspaceTransactionUtil.getUndoContext(editingDomain));
		IOperationHistory history = PlatformUI.getWorkbench()
				.getOperationSupport().getOperationHistory();
		try {
			history.execute(operation, new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
			String pluginId = "com.calveria.autosar.diagram.modemanagers30";
			Platform.getLog(Platform.getBundle(pluginId)).log(
					new Status(IStatus.ERROR, pluginId,
							"Create ModeDisablingDependencyDependentOnMode\" action execution failed",
							e));
		}
	}

	protected boolean isUnused(RunnableEntity runnable,
			ModeManagersTreeElement obj) {
		if (obj.getTopMdgps() == null) {
			return true;
		}
		for (ModeDeclarationGroupPrototype mdgp : obj.getTopMdgps()) {
			ABStateMachine stateMachine = (ABStateMachine) obj
					.getTopComponent()
					.getExtensions()
					.get(editor
							.getStateMachineID(mdgp));
			if (stateMachine == null) {
				return true;
			}
			for (ABState state : stateMachine.getStates()) {
				for (ABStateMachineAction act : state.getActions()) {
					if (act.getTask() == runnable) {
						return false;
					}
				}
			}
			for (ABTransition trans : stateMachine.getTransitions()) {
				if (trans.getAction() != null
						&& trans.getAction().getTask() == runnable) {
					return false;
				}
			}
		}
		return true;
	}

	public ComponentType getCurrentModeManager() {
		// Derived from the live selection rather than the field, and null before the tree exists
		// or when nothing is selected.
		if (modeManagersExplorer == null) {
			return null;
		}
		if (modeManagersExplorer.getSelection() == null) {
			return null;
		}
		return ((ModeManagersTreeElement) modeManagersExplorer.getSelection())
				.getTopComponent();
	}

	public ModeDeclarationGroupPrototype getCurrentModeDeclarationGroupPrototype() {
		return currentModeDeclarationGroupProto;
	}

	protected void refreshModeManagersTree() {
		// Rebuilds the tree, then selects each new top row whose component was the top component
		// of a previously selected row; selections collapse to top rows.
		List<ModeManagersTreeElement> oldSelections = modeManagersExplorer
				.getSelections();
		createModeManagersTree();
		List<ModeManagersTreeElement> newSelections = new ArrayList<ModeManagersTreeElement>();
		for (ModeManagersTreeElement mmte : modeManagersTree) {
			for (ModeManagersTreeElement oldSel : oldSelections) {
				if (mmte.getItem() == oldSel.getTopComponent()) {
					newSelections.add(mmte);
				}
			}
		}
		modeManagersExplorer.setSelections(newSelections);
	}

	/**
	 * Entry for a composition mode manager: the root composition is used as the manager key while
	 * nested compositions are walked.
	 */
	private Set<RunnableEntity> getRunnablesAndSetMaps(
			CompositionType rootComposition) {
		return getRunnablesAndSetMaps(rootComposition, rootComposition);
	}

	private Set<RunnableEntity> getRunnablesAndSetMaps(
			CompositionType rootComposition, CompositionType composition) {
		Set<RunnableEntity> result = new HashSet<RunnableEntity>();
		for (ComponentPrototype proto : composition.getComponents()) {
			if (proto.getType() instanceof CompositionType) {
				result.addAll(getRunnablesAndSetMaps(rootComposition,
						(CompositionType) proto.getType()));
			}
			if (proto.getType() instanceof AtomicSoftwareComponentType) {
				result.addAll(getRunnablesAndSetMaps(rootComposition,
						(AtomicSoftwareComponentType) proto.getType()));
			}
		}
		return result;
	}

	public HashMap<ComponentType, Set<RunnableEntity>> getMapOfRunnablesByModeManager() {
		return mapOfRunnablesByModeManager;
	}

	public HashMap<ComponentMdgpCouple, List<ModeSwitchEvent>> getMapOfModeSwitchEvents() {
		return mapOfModeSwitchEvents;
	}

	public HashMap<RunnableEntity, List<RTEEvent>> getMapOfRTEEvents() {
		return mapOfRTEEvents;
	}

	private Set<RunnableEntity> getRunnablesAndSetMaps(
			ComponentType modeManager, ComponentType atomic) {
		Set<RunnableEntity> result = new HashSet<RunnableEntity>();
		List<InternalBehavior> internalBehaviors = AtomicSoftwareComponentType_ExtendedApi
				.getInternalBehaviors(atomic);
		for (InternalBehavior ib : internalBehaviors) {
			result.addAll(ib.getRunnables());
			for (RTEEvent evt : ib.getEvents()) {
				if (mapOfRTEEvents.containsKey(evt.getStartOnEvent())) {
					List<RTEEvent> list = mapOfRTEEvents.get(evt
							.getStartOnEvent());
					if (!list.contains(evt)) {
						list.add(evt);
					}
				} else {
					List<RTEEvent> newList = new ArrayList<RTEEvent>();
					newList.add(evt);
					mapOfRTEEvents.put(evt.getStartOnEvent(), newList);
				}
				if (evt instanceof ModeSwitchEvent) {
					ModeSwitchEvent msevt = (ModeSwitchEvent) evt;
					if (msevt.getMode() != null
							&& msevt.getMode()
									.getModeDeclarationGroupPrototype() != null) {
						ModeDeclarationGroupPrototype mdgpMSEvt = msevt
								.getMode().getModeDeclarationGroupPrototype();
						// An existing couple is looked up with ComponentMdgpCouple.find and a new
						// one is made only when none is returned.
						ComponentMdgpCouple refCouple = ComponentMdgpCouple
								.find(modeManager, mdgpMSEvt);
						if (refCouple == null) {
							refCouple = new ComponentMdgpCouple(modeManager,
									mdgpMSEvt);
						}
						if (mapOfModeSwitchEvents.containsKey(refCouple)) {
							List<ModeSwitchEvent> list = mapOfModeSwitchEvents
									.get(refCouple);
							if (!list.contains(msevt)) {
								list.add(msevt);
							}
						} else {
							List<ModeSwitchEvent> newList = new ArrayList<ModeSwitchEvent>();
							newList.add(msevt);
							mapOfModeSwitchEvents.put(refCouple, newList);
						}
					}
				}
			}
		}
		return result;
	}

	public RunnableDisablingLevelEnum runnableDisablingLevel(RunnableEntity runnable, ModeDeclaration modeDecl) {
		// Example for mode M, counting events other than mode switch and operation invoked ones:
		// [A in M, B not] and [B not, A in M] give SomeDisabling; [A in M, C in M] gives
		// FullyDisabled; [B not] gives NoDisabling. A runnable with no event list or an empty one
		// gives FullyDisabled, while one holding only uncounted events gives NoDisabling.
		List<RTEEvent> events = getMapOfRTEEvents()
				.get(runnable);
		RunnableDisablingLevelEnum state = RunnableDisablingLevelEnum.NoDisabling;
		boolean anyEnabled = false;
		if (events != null && !events.isEmpty()) {
			for (RTEEvent evt : events) {
				if (evt instanceof ModeSwitchEvent
						|| evt instanceof OperationInvokedEvent) {
					continue;
				}
				ModeDisablingDependency mdd = evt.getModeDependency();
				boolean found = false;
				if (mdd != null) {
					for (ModeDisablingDependencyDependentOnMode depMod : mdd
							.getDependentOnModes()) {
						if (depMod.getModeDeclaration() == modeDecl) {
							found = true;
							state = RunnableDisablingLevelEnum.SomeDisabling;
							break;
						}
					}

				}
				if (!found) {
					anyEnabled = true;
					// Once an event in M and one not in M have both been seen the answer is
					// SomeDisabling, so the loop stops early.
					if (state == RunnableDisablingLevelEnum.SomeDisabling) {
						return state;
					}
				}
			}
			if (state == RunnableDisablingLevelEnum.NoDisabling || anyEnabled) {
				return state;
			}
			return RunnableDisablingLevelEnum.FullyDisabled;
		}
		return RunnableDisablingLevelEnum.FullyDisabled;
	}

	public void createModeManagersTree() {
		// Resets the tree and all three maps together, so a rebuild never mixes entries of the old
		// and new model.
		modeManagersTree = new ArrayList<ModeManagersTreeElement>();
		mapOfRunnablesByModeManager = new HashMap<ComponentType, Set<RunnableEntity>>();
		mapOfModeSwitchEvents = new HashMap<ComponentMdgpCouple, List<ModeSwitchEvent>>();
		mapOfRTEEvents = new HashMap<RunnableEntity, List<RTEEvent>>();
		final ModeManagersEditorInput input = (ModeManagersEditorInput) editor.getEditorInput();

		// Each component type offering groups becomes a top row, with the groups stored as its
		// context for getTopMdgps.
		for (ComponentType comp : ARPackageUtil.<ComponentType>getAllElements((EObject) input.getModel(), ComponentType.class)) {
			List<ModeDeclarationGroupPrototype> mdgps = editor
					.getModeDeclarationGroupPrototypes(comp);
			if (!mdgps.isEmpty()) {
				ComponentType modeManager = (ComponentType) comp;
				mapOfRunnablesByModeManager.put(modeManager,
						new HashSet<RunnableEntity>());
				ModeManagersTreeElement newCompItem = new ModeManagersTreeElement(
						(Object) comp, null);
				newCompItem.context = mdgps;
				modeManagersTree.add(newCompItem);
				for (ModeDeclarationGroupPrototype mdgp : mdgps) {
					ModeManagersTreeElement newMdgpItem = new ModeManagersTreeElement(
							(Object) mdgp, newCompItem);
					// Under each group row go the P-ports whose sender receiver interface contains
					// the group, and under each of those the final R-ports they reach through
					// connectors.
					for (PortPrototype port : comp.getPorts()) {
						if (port instanceof PPortPrototype) {
							PortInterface providedInterface = ((PPortPrototype) port)
									.getProvidedInterface();
							if (providedInterface instanceof SenderReceiverInterface) {
								SenderReceiverInterface sri = (SenderReceiverInterface) providedInterface;
								if (sri.getModeGroups().contains(mdgp)) {
									ModeManagersTreeElement newPPortItem = new ModeManagersTreeElement(
											port, newMdgpItem);
									for (RPortPrototype rport : getRelatedRPorts((PPortPrototype)port)) {
										new ModeManagersTreeElement(
												rport, newPPortItem);
									}
								}
							}
						}
					}
				}
				// Runnables come from the components owning those R-ports, from the manager itself
				// when atomic, or from its nested components when a composition, each runnable
				// kept once.
				List<RunnableEntity> allRunnables = new ArrayList<RunnableEntity>();
				for (RPortPrototype rport : newCompItem.getMdgpInvolvedRPorts()) {
					Set<RunnableEntity> runnables = getRunnablesAndSetMaps(
							modeManager, rport.getComponentType());
					for (RunnableEntity run : runnables) {
						if (!allRunnables.contains(run)) {
							allRunnables.add(run);
						}
					}
				}
				if (modeManager instanceof AtomicSoftwareComponentType) {
					Set<RunnableEntity> runnables = getRunnablesAndSetMaps(
							modeManager,
							(AtomicSoftwareComponentType) modeManager);
					for (RunnableEntity run : runnables) {
						if (!allRunnables.contains(run)) {
							allRunnables.add(run);
						}
					}
				}
				if (modeManager instanceof CompositionType) {
					Set<RunnableEntity> runnables = getRunnablesAndSetMaps((CompositionType) modeManager);
					for (RunnableEntity run : runnables) {
						if (!allRunnables.contains(run)) {
							allRunnables.add(run);
						}
					}
				}
				mapOfRunnablesByModeManager.get(comp).addAll(allRunnables);
				// Each runnable becomes a child of the top row, with one child row per event of
				// that runnable.
				for (RunnableEntity runnable : allRunnables) {
					ModeManagersTreeElement newRunItem = new ModeManagersTreeElement(
							(Object) runnable, newCompItem);
					List<RTEEvent> events = mapOfRTEEvents.get(runnable);
					if (events != null) {
						for (RTEEvent evt : events) {
							new ModeManagersTreeElement(
									(Object) evt, newRunItem);
						}
					}
				}
			}
		}
		// Runnable rows are moved behind the group rows and sorted by printRunnable label.
		// getMdgpTreeElements stops at the first non-group child, so groups must stay in front.
		for (ModeManagersTreeElement elt : modeManagersTree) {
			List<ModeManagersTreeElement> runnableElts = new ArrayList<ModeManagersTreeElement>();
			for (ModeManagersTreeElement subelt : elt.children) {
				if (subelt.getItem() instanceof RunnableEntity) {
					runnableElts.add(subelt);
				}
			}
			elt.children.removeAll(runnableElts);
			Collections.sort(runnableElts,
					new Comparator<ModeManagersTreeElement>() {
						@Override
						public int compare(ModeManagersTreeElement o1,
								ModeManagersTreeElement o2) {
							return printRunnable((RunnableEntity) o1.getItem())
									.compareTo(printRunnable((RunnableEntity) o2
											.getItem()));
						}
					});
			elt.children.addAll(runnableElts);
		}
		// Top rows are sorted by component short name; equal names keep no defined order relative
		// to each other.
		Collections.sort(modeManagersTree,
				new Comparator<ModeManagersTreeElement>() {
					@Override
					public int compare(ModeManagersTreeElement o1,
							ModeManagersTreeElement o2) {
						return ((ComponentType) o1.getItem()).getShortName().compareTo(
								((ComponentType) o2.getItem()).getShortName());
					}
				});
		modeManagersExplorer.setValue(modeManagersTree);
	}

	private List<RPortPrototype> getRelatedRPorts(PPortPrototype pport) {
		// Finds every prototype typed by the P-port's component, then in each enclosing
		// composition follows assembly connectors that provide from that prototype and port down
		// to final R-ports. Example: P on type M, instance m in composition C, connector m.P to
		// s.R, gives s.R, or the inner ports behind R when s is itself a composition.
		List<RPortPrototype> resultRPorts = new ArrayList<RPortPrototype>();
		ComponentType componentType = pport.getComponentType();
		List<ComponentPrototype> pportCompProtos = new ArrayList<ComponentPrototype>();
		for (ComponentPrototype proto : ARPackageUtil.<ComponentPrototype>getAllElements(componentType, ComponentPrototype.class)) {
			if (proto.getType() == componentType) {
				pportCompProtos.add(proto);
			}
		}
		for (ComponentPrototype proto : pportCompProtos) {
			for (ConnectorPrototype connector : proto.getCompositionType().getConnectors()) {
				if (connector instanceof AssemblyConnectorPrototype) {
					AssemblyConnectorPrototype assembly = (AssemblyConnectorPrototype) connector;
					if ((assembly.getProvider().getComponentPrototype() == proto) && (assembly.getProvider().getPPortPrototype() == pport)) {
						resultRPorts.addAll(findFinalRPorts(assembly.getRequester().getComponentPrototype(), assembly.getRequester().getRPortPrototype()));
					}
				}
			}
		}
		return resultRPorts;
	}

	private List<RPortPrototype> findFinalRPorts(ComponentPrototype proto,
			RPortPrototype rport) {
		List<RPortPrototype> result = new ArrayList<RPortPrototype>();
		if (proto.getType() instanceof CompositionType) {
			CompositionType compositionType = (CompositionType) proto.getType();
			for (ConnectorPrototype connector : compositionType.getConnectors()) {
				if (connector instanceof DelegationConnectorPrototype) {
					DelegationConnectorPrototype deleg = (DelegationConnectorPrototype) connector;
					if (deleg.getOuterPort() == rport) {
						result.addAll(findFinalRPorts(deleg.getInnerPort().getComponentPrototype(), (RPortPrototype) deleg.getInnerPort().getPortPrototype()));
					}
				}
			}
			return result;	
		}
		result.add(rport);
		return result;
	}

	/**
	 * Each tree element has an item and a parent element. It has also a children list.
	 */
	public class ModeManagersTreeElement {

		/**
		 * Set at construction; top rows have no parent.
		 */
		private ModeManagersTreeElement parent;
		/**
		 * Filled by child constructors and returned directly by getChildren, so callers see and
		 * can change the live list.
		 */
		private List<ModeManagersTreeElement> children = new ArrayList<ModeManagersTreeElement>();
		private Object element;
		/**
		 * Set only on top rows, to their group list; null elsewhere.
		 */
		private Object context;
		
		/**
		 * The constructor of a tree element; it is added to the children of its parent.
		 * 
		 * @param item -
		 *            can be a ComponentType, a
		 *            ModeDeclarationGroupPrototype, a port prototype,
		 *            a RunnableEntity or an RTEEvent
		 * @param parent -
		 *            can be any kind of ModeManagersTreeElement, or null for a top element
		 */
		ModeManagersTreeElement(Object item, ModeManagersTreeElement parent) {
			// Creating an element links it into its parent, so tree building needs no separate add
			// calls.
			super();
			element = item;
			this.parent = parent;
			if (parent != null) {
				parent.children.add(this);
			}
		}
		
		public Object getItem() {
			return element;
		}
		
		public Object getContext() {
			return context;
		}
		
		public ModeManagersTreeElement getParent() {
			return parent;
		}

		public List<ModeManagersTreeElement> getChildren() {
			return children;
		}
		
		/**
		 * Walks parents up to the root row.
		 */
		public ModeManagersTreeElement getTop() {
			if (parent == null) {
				return this;
			}
			return parent.getTop();
		}
		
		/**
		 * Leading group rows of the top element; stops at the first other row, relying on the
		 * order set by createModeManagersTree.
		 */
		public List<ModeManagersTreeElement> getMdgpTreeElements() {
			List<ModeManagersTreeElement> result = new ArrayList<ModeManagersTreeElement>();
			List<ModeManagersTreeElement> childrenTop = getTop().getChildren();
			for (int i = 0; i < childrenTop.size(); i++) {
				ModeManagersTreeElement elt = childrenTop.get(i);
				if (! (elt.getItem() instanceof ModeDeclarationGroupPrototype)) {
					break;
				}
				result.add(elt);
			}
			return result;
		}
		
		/**
		 * Top rows always wrap a ComponentType, which the cast depends on.
		 */
		public ComponentType getTopComponent() {
			if (parent == null) {
				return (ComponentType) element;
			}
			return parent.getTopComponent();
		}
		
		@SuppressWarnings("unchecked")
		public List<ModeDeclarationGroupPrototype> getTopMdgps() {
			if (parent == null) {
				List<ModeDeclarationGroupPrototype> mdgps = (List<ModeDeclarationGroupPrototype>) context;
				return mdgps;	
			}
			return parent.getTopMdgps();
		}
		
		/**
		 * P-ports listed under the group rows of this element's top row.
		 */
		public List<PPortPrototype> getMdgpPPorts() {
			List<PPortPrototype> result = new ArrayList<PPortPrototype>();
			for (ModeManagersTreeElement mdgpelt : this.getMdgpTreeElements()) {
				for (ModeManagersTreeElement portelt : mdgpelt.getChildren()) {
					if (portelt.getItem() instanceof PPortPrototype) {
						result.add((PPortPrototype) portelt.getItem());
					}
				}
			}
			return result;
		}
		
		/**
		 * R-ports two levels below the group rows; an R-port reached from several P-ports appears
		 * more than once, and createModeManagersTree removes the resulting duplicate runnables.
		 */
		public List<RPortPrototype> getMdgpInvolvedRPorts() {
			List<RPortPrototype> result = new ArrayList<RPortPrototype>(); 
			for (ModeManagersTreeElement mdgpelt : this.getMdgpTreeElements()) {
				for (ModeManagersTreeElement pportelt : mdgpelt.getChildren()) {
					for (ModeManagersTreeElement rportelt : pportelt.getChildren()) {
						if (rportelt.getItem() instanceof RPortPrototype) {
							result.add((RPortPrototype) rportelt.getItem());
						}
					}
				}
			}
			return result;
		}
	}

	/**
	 * Get element object instance (to be casted) pointed by the selection of the Tree field
	 * @return element object instance of the selection
	 */
	public Object getSelectionItem() {
		return ((ModeManagersTreeElement)modeManagersExplorer.getSelection()).getItem();
	}

	/**
	 * Retrieve the list of AtomicSoftwareComponentType reached through delegation
	 * connectors from the ports of the given CompositionType whose interface has mode groups
	 */
	public List<AtomicSoftwareComponentType> getRelatedAtomicModeManagers(CompositionType compositionModeManager) {
		List<AtomicSoftwareComponentType> list = new ArrayList<AtomicSoftwareComponentType>();
		for (PortPrototype port : compositionModeManager.getPorts()) {
			PortInterface portInterface = PortPrototype_ExtendedApi.getInterface(port);
			if (portInterface instanceof SenderReceiverInterface) {
				SenderReceiverInterface sri = (SenderReceiverInterface) portInterface;
				// Only ports whose sender receiver interface has mode groups are followed; the
				// results are merged without duplicates.
				if (!sri.getModeGroups().isEmpty()) {
					for (AtomicSoftwareComponentType atom : getRelatedAtomicComponents(compositionModeManager, port)) {
						if (!list.contains(atom)) {
							list.add(atom);
						}
					}
				}
			}
		}
		return list;
	}

	private List<AtomicSoftwareComponentType> getRelatedAtomicComponents(CompositionType compositionModeManager, PortPrototype port) {
		// Follows delegation connectors from the port inward, recursing through nested
		// compositions; connectors whose inner prototype or its type is missing are skipped.
		// Atomics returned by the recursion are added without a duplicate check, so the caller
		// removes duplicates.
		List<AtomicSoftwareComponentType> resultAtomics = new ArrayList<AtomicSoftwareComponentType>();
		for (ConnectorPrototype connector : compositionModeManager.getConnectors()) {
			if (connector instanceof DelegationConnectorPrototype) {
				DelegationConnectorPrototype deleg = (DelegationConnectorPrototype) connector;
				if ((deleg.getOuterPort() == port) && deleg.getInnerPort().getComponentPrototype() != null
						&& deleg.getInnerPort().getComponentPrototype().getType() != null) {
					ComponentType nextType = deleg.getInnerPort().getComponentPrototype().getType();
					if (nextType instanceof CompositionType) {
						resultAtomics.addAll(getRelatedAtomicComponents((CompositionType) nextType, deleg.getInnerPort().getPortPrototype()));
					} else if (nextType instanceof AtomicSoftwareComponentType) {
						AtomicSoftwareComponentType nextAtom = (AtomicSoftwareComponentType) nextType;
						if (!resultAtomics.contains(nextAtom)) {
							resultAtomics.add(nextAtom);
						}
					}
				}
			}
		}
		return resultAtomics;
	}
	
	/**
	 * Retrieves the list of Runnable selected in the Tree Field
	 * 
	 * @return the List of {@link RunnableEntity} 
	 */
	public List<RunnableEntity> getSelectedRunnables() {
		List<RunnableEntity> list = new ArrayList<RunnableEntity>();
		for (ModeManagersTreeElement elt : modeManagersExplorer.getSelections()) {
			if (elt.getItem() instanceof RunnableEntity) {
				list.add((RunnableEntity) elt.getItem());
			}
		}
		return list;
	}
	
	/**
	 * Retrieves the list of Runnable Tree elements selected in the Tree Field
	 * 
	 * @return the List of {@link ModeManagersTreeElement} 
	 */
	public List<ModeManagersTreeElement> getSelectedRunnablesTreeElements() {
		List<ModeManagersTreeElement> list = new ArrayList<ModeManagersTreeElement>();
		for (ModeManagersTreeElement elt : modeManagersExplorer.getSelections()) {
			if (elt.getItem() instanceof RunnableEntity) {
				list.add(elt);
			}
		}
		return list;
	}

	public void setSelectionFromComponent(ComponentType modeManager) {
		// The tree is built on first use; a null or unknown component leaves the selection
		// unchanged.
		if (modeManagersTree == null) {
			createModeManagersTree();
		}
		if (modeManager != null) {
			for (ModeManagersTreeElement elt : modeManagersTree) {
				if (elt.getItem() == modeManager) {
					modeManagersExplorer.setSelection(elt);
					break;
				}
			}
		}
	}
	
	private void createModeDisablingDependency( final ModeDeclaration modedecl, RTEEvent evt, ModeDeclarationGroupPrototype mdgp) {
		// Requires the event to have a dependency container already; the new entry names the mode
		// and group and leaves the R-port reference explicitly null.
		ModeDisablingDependencyDependentOnMode mddd = Autosar3xFactory.eINSTANCE.createModeDisablingDependencyDependentOnMode();
		mddd.setModeDeclaration(modedecl);
		mddd.setModeDeclarationGroupPrototype(mdgp);
		mddd.setRPortPrototype(null);
		evt.getModeDependency().getDependentOnModes().add(mddd);
	}

	private void disableEventForMode(final ModeDeclaration modedecl, RTEEvent evt, ModeDeclarationGroupPrototype mdgp) {
		// Creates the container when missing and adds an entry only if none names this mode yet,
		// so disabling twice leaves one entry.
		if (evt.getModeDependency() == null) {
			evt.setModeDependency(Autosar3xFactory.eINSTANCE
					.createModeDisablingDependency());
		}
		boolean found = false;
		for (ModeDisablingDependencyDependentOnMode mddd : evt
				.getModeDependency().getDependentOnModes()) {
			if (mddd.getModeDeclaration() == modedecl) {
				found = true;
				break;
			}
		}
		if (!found) {
			createModeDisablingDependency(modedecl, evt, mdgp);
		}
	}

	private void enableEventForMode(final ModeDeclaration modedecl, RTEEvent evt, ModeDeclarationGroupPrototype mdgp) {
		// Removes the first entry naming the mode; the container stays even when it becomes empty,
		// and an event without one is left untouched.
		if (evt.getModeDependency() != null) {
			ModeDisablingDependencyDependentOnMode foundMddd = null;
			for (ModeDisablingDependencyDependentOnMode mddd : evt
					.getModeDependency().getDependentOnModes()) {
				if (mddd.getModeDeclaration() == modedecl) {
					foundMddd = mddd;
					break;
				}
			}
			if (foundMddd != null) {
				evt.getModeDependency().getDependentOnModes().remove(foundMddd);
			}
			return;
		}
	}

	public ModeDeclarationGroupPrototype getModeDeclarationGroupPrototype(ComponentType comp) {
		// The argument is not read; the current group is always returned.
		return currentModeDeclarationGroupProto;
	}
	
	public boolean runnableCouldBeDropped(ModeManagersTreeElement mmte) {
		// True for a runnable row with at least one event child that is not a mode switch event;
		// unlike canDrag, operation invoked events count here.
		if (! (mmte.getItem() instanceof RunnableEntity)) {
			return false;
		}
		for (ModeManagersTreeElement elt : mmte.getChildren()) {
			if (elt.getItem() instanceof RTEEvent &&
					!(elt.getItem() instanceof ModeSwitchEvent )) {
				return true;
			}
		}
		return false;
	}

}
