/*
 * Builds the port interface panel of a component type editor. It is a vertical sash form. The
 * upper pane holds package, name and "unconnected only" filters above a checkable explorer tree of
 * the project's port interfaces, grouped by kind. The lower pane shows a detailed tree for
 * interfaces selected in the explorer or on the canvas. Checking or unchecking interfaces in the
 * explorer becomes a "Show" or "Hide" action that changes the diagram's extra and exclude lists
 * and the visibility of elements. The shared saveCommandHistory flag is set false around every
 * rebuild the code makes itself, so check changes caused by a rebuild record no action.
 * createPortInterfaceFilterControl must run before any refresh method, because it creates the
 * fields those methods read.
 */
package com.calveria.autosar.diagram.swcomponent21.editors;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.swcomponent.communication.PPortComSpec;
import autosar21.swcomponent.communication.RPortComSpec;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.datatype.datatypes.ArrayType;
import autosar21.swcomponent.datatype.datatypes.BooleanType;
import autosar21.swcomponent.datatype.datatypes.CharType;
import autosar21.swcomponent.datatype.datatypes.Datatype;
import autosar21.swcomponent.datatype.datatypes.IntegerType;
import autosar21.swcomponent.datatype.datatypes.OpaqueType;
import autosar21.swcomponent.datatype.datatypes.RealType;
import autosar21.swcomponent.datatype.datatypes.RecordType;
import autosar21.swcomponent.datatype.datatypes.StringType;
import autosar21.swcomponent.measurementandcalibration.characteristic.CalprmElementPrototype;
import autosar21.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar21.swcomponent.vfberrors.ApplicationError;
import autosar21.swcomponent.portinterface.ClientServerInterface;
import autosar21.swcomponent.portinterface.DataElementPrototype;
import autosar21.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar21.swcomponent.portinterface.OperationPrototype;
import autosar21.swcomponent.portinterface.PortInterface;
import autosar21.swcomponent.portinterface.SenderReceiverInterface;

import com.calveria.ab.common.utils.ExpiringCache;
import com.calveria.ab.common21.ui.treeitems.UiUtil;
import com.calveria.ab.common21.utils.IdentifiableUtil21;
import com.calveria.autosar.diagram.swcomponent21.elements.ConnectorElement;
import com.calveria.autosar.diagram.swcomponent21.elements.PortInterfaceElement;
import com.calveria.autosar.diagram.swcomponent21.elements.PortPrototypeContentElement;
import com.calveria.autosar.diagram.swcomponent21.elements.PortPrototypeElement;
import com.calveria.autosar.diagram.swcomponent21.elements.SubElement;
import com.calveria.autosar.diagram.swcomponent21.utils.DiagramUtils;
import com.calveria.eclipse.dialogs.CheckBoxField;
import com.calveria.eclipse.dialogs.ChoiceField;
import com.calveria.eclipse.dialogs.IFactory;
import com.calveria.eclipse.dialogs.StaticText;
import com.calveria.eclipse.dialogs.TextField;
import com.calveria.eclipse.dialogs.TreeField;
import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Element;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.artop.ecl.emf.explorer.BasicExplorerLabelProvider;
import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Keeps the explorer's checked state, the diagram's visible port interface elements and the detail
 * viewer's contents in step.
 */
public class PortInterfaceViewControl {
	/**
	 * Supplies the diagram, its controller and the action executer that every visibility change
	 * runs through.
	 */
	protected ComponentTypeEditor21 editor;

	/**
	 * Scope for every lookup of all port interfaces, used port interfaces and ARPackages.
	 */
	private IProject project;

	private TextField portInterfaceFilterTextField;

	/**
	 * Its Boolean value is read by createPortInterfaceRootElement to drop interfaces that are
	 * already used in the project.
	 */
	private CheckBoxField showUnsedPIEOnlyField;

	// Used to indicate whether to save the command into command stack.
	private boolean saveCommandHistory = true;

	/**
	 * Root of the widgets built here; createPortInterfaceFilterControl returns it and dispose
	 * destroys it.
	 */
	private SashForm portInterfaceTabSashform;

	/**
	 * An entity that represents a tree node.
	 * containing the ARObject or a textual category name.  
	 */
	static class TreeNode {
		/**
		 * Created on first call to getChildren, so code should read children through that method
		 * and not through the field.
		 */
		private List<TreeNode> children;
		/**
		 * Set by addChild and cleared by removeChild; the detail tree's getParent reads it.
		 */
		private TreeNode parent;
		/**
		 * A null source marks a category node, whose text comes from categoryName.
		 */
		private ARObject source;
		/**
		 * Only shown when source is null; nodes built from an object keep the empty default.
		 */
		String categoryName = "";

		/**
		 * Object node; its text and icon come from the model object.
		 */
		public TreeNode(ARObject obj) {
			this.source = obj;
		}

		/**
		 * Category node with no model object; the explorer and detail trees use these as grouping
		 * folders.
		 */
		public TreeNode(String categoryName) {
			this.source = null;
			this.categoryName = categoryName;
		}

		public ARObject getSource() {
			return this.source;
		}

		public TreeNode getParent() {
			return this.parent;
		}

		public List<TreeNode> getChildren() {
			// Lazy creation means a leaf costs no list until something asks for its children.
			if (this.children == null) {
				this.children = new ArrayList<TreeNode>();
			}
			return this.children;
		}

		public void addChild(TreeNode child) {
			// Null children are ignored. The parent link is set before insertion, so the tree's
			// parent and child views agree.
			if (child != null) {
				child.parent = this;
				this.getChildren().add(child);
			}
		}

		public void removeChild(TreeNode child) {
			// Clears the back link so the removed node no longer reports this node as its parent.
			if (child != null) {
				child.parent = null;
				this.getChildren().remove(child);
			}
		}

		public void setSource(ARObject arObject) {
			this.source = arObject;
		}

		/**
		 * Get the text from the source object or the category name.
		 * 
		 * @return The text from source or the category name if the source is
		 *         null.
		 */
		public String getText() {
			if (this.source != null) {
				// Object nodes take their label from UiUtil, so the explorer and the detail tree
				// show the same text for the same model object.
				return UiUtil.getText(this.source);
			} else {
				return categoryName;
			}
		}

		/** 
		 * Get the image associated with this element,
		 * or null if the element has no image
		 */
		public Image getImage() {
			if (this.source != null) {
				// The icon comes from the Artop explorer label provider, which matches the icons
				// of the model explorer.
				BasicExplorerLabelProvider lp = new BasicExplorerLabelProvider();
				return lp.getImage(source);
			} else {
				return null;
			}
		}
	}

	/**
	 * The tree field for the porInterface explorer.
	 */
	protected TreeField<TreeNode> portInterfaceExplorer;

	/**
	 * The tree field showing the contents of the portInterfaces selected from
	 * the explorer or from the editing canvas.
	 */
	protected TreeField<TreeNode> refPortInterfaceContent;
	/**
	 * An optional filter: a null value means interfaces from every package are listed.
	 */
	private ChoiceField<ARPackage> aRPackageFilterField;

	/**
	 * Only stores its collaborators. Fields and widgets are created later by
	 * createPortInterfaceFilterControl.
	 */
	public PortInterfaceViewControl(ComponentTypeEditor21 componentTypeEditor21,
			IProject project) {
		this.editor = componentTypeEditor21;
		this.project = project;
	}

	/**
	 * Creates the three filter fields, the explorer and the detail tree, and wires their
	 * listeners. It checks the interfaces already used, then lays everything out and returns the
	 * sash form. Listeners are added before the first setSelectedNode call, so that initial check
	 * goes through the flag guard inside setSelectedNode.
	 */
	protected Composite createPortInterfaceFilterControl(Composite parent) {

		// Starts unchecked, so the first tree lists every interface that passes the other filters.
		this.showUnsedPIEOnlyField = new PortInterfaceCheckBoxField(this,
				"Show only unconnected Ports Interfaces", false);
		this.showUnsedPIEOnlyField
				.setTooltip("If checked, the explorer shows only unreferenced PortInterfaces \nwithin the current project");
		// Toggling the checkbox rebuilds the tree. It also moves checked interfaces that are used
		// in the project in and out of a remembered set, so they are checked again when the filter
		// is turned off.
		this.showUnsedPIEOnlyField
				.addPropertyChangeListener(new PropertyChangeListener() {

					// Holds the used interfaces that were checked when the filter was turned on.
					// Example: checked {A, B} and used {B, C} leave {B} here and check only {A}.
					// Turning the filter off checks {A} plus {B} again.
					private Set<PortInterface> checkedPortsInUsed = new HashSet<PortInterface>();

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						// avoid to save command into commandStack
						saveCommandHistory = false;

						// store the currently checked elements into a list
						Set<PortInterface> currentCheckedSources = new HashSet<PortInterface>();
						// The checked sources must be taken before setValue, because the rebuilt
						// tree holds new TreeNode objects and the old checked nodes no longer
						// belong to it.
						for (TreeNode node : portInterfaceExplorer
								.getCheckedElements()) {
							ARObject source = node.getSource();
							if (source != null
									&& (source instanceof PortInterface)) {
								currentCheckedSources.add((PortInterface) source);
							}
						}

						// re-initialize the initial state of the tree and set
						// its initial contents
						List<TreeNode> root = createPortInterfaceRootElement();
						// createPortInterfaceRootElement reads the checkbox value, which already
						// holds the new state, so used interfaces are left out when it is checked.
						portInterfaceExplorer.setValue(root);

						if ((Boolean) evt.getNewValue()) {
							// show only unused PortInterfaces
							checkedPortsInUsed.clear();
							checkedPortsInUsed.addAll(currentCheckedSources);
							// Keeps only the checked interfaces that are used; these are hidden
							// from the tree now and checked again later.
							checkedPortsInUsed.retainAll(DiagramUtils.eINSTANCE
									.findUsedPortInterfaces(project));
							currentCheckedSources
									.removeAll(checkedPortsInUsed);
							// Checks the remaining unused interfaces in the new tree; used ones
							// are no longer in it to check.
							setSelectedNode(currentCheckedSources);
						} else {
							// restores the previously checked used
							// PortInterfaces as checked
							currentCheckedSources.addAll(checkedPortsInUsed);
							// Nodes for interfaces that are not in the tree are skipped by
							// setSelectedNode, so adding the remembered set is harmless if some
							// have vanished.
							setSelectedNode(currentCheckedSources);
						}

						// update elements in tree
						portInterfaceExplorer.refresh(true);

						// stop avoiding to save command into commandStack
						saveCommandHistory = true;

					}
				});

		// The Filter by ARPackage field
		aRPackageFilterField = new ChoiceField<ARPackage>("ARPackage") {
			// Adds the containing file name to the package label, so packages with the same name
			// in different files can be told apart.
			@Override
			public String getText(ARPackage element) {
				String text = UiUtil.getText(element);
				IFile file = EcorePlatformUtil.getFile(element);
				if (file != null) {
					text += " [" + file.getName() + "]";
				}
				return text;
			}
		};
		// Optional so the user can clear the choice and list interfaces from all packages again.
		aRPackageFilterField.setOptional(true);
		// A change of package rebuilds the explorer while action recording is off, so the check
		// changes that follow do not alter the diagram.
		aRPackageFilterField.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {

				// avoid to save command into commandStack
				saveCommandHistory = false;

				// refresh the tree field
				refreshPortInterfaceExplorer();

				// stop avoiding to save command into commandStack
				saveCommandHistory = true;
			}
		});

		// The Filter by name field
		portInterfaceFilterTextField = new TextField("Filter", null);
		// Each change of the name filter rebuilds the explorer in the same guarded way as the
		// package filter.
		portInterfaceFilterTextField
				.addPropertyChangeListener(new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						// avoid to save command into commandStack
						saveCommandHistory = false;

						// refresh the tree field
						refreshPortInterfaceExplorer();

						// stop avoiding to save command into commandStack
						saveCommandHistory = true;
					}
				});

		// set the PortInterface explorer
		portInterfaceExplorer = new PortInterfaceTreeField(this, null);

		// set initial content
		portInterfaceExplorer.setActionExecuter(editor);
		// Check boxes express diagram visibility: a checked interface is one shown on the canvas.
		portInterfaceExplorer.setCheckable(true);
		// Several nodes can be selected at once, and each selected interface appears in the detail
		// tree.
		portInterfaceExplorer.setMultiple(true);
		// At this point the name filter is still null, so only the package and unconnected filters
		// could apply; both start empty or unchecked.
		List<TreeNode> root = createPortInterfaceRootElement();
		portInterfaceExplorer.setValue(root);

		// Label placed above the detail tree in the lower pane.
		StaticText info = new StaticText(
				"Interface(s) contents from selection:");
		// set the PortInterface content viewer
		refPortInterfaceContent = new TreeField<TreeNode>(null) {

			// The detail tree is a plain view of the TreeNode structure built by
			// refreshPortsInterfacesDetails.
			@Override
			public List<TreeNode> getChildren(TreeNode element) {
				return element.getChildren();
			}

			@Override
			public TreeNode getParent(TreeNode element) {
				return element.getParent();
			}

			@Override
			public Image getImage(TreeNode element) {
				// Icons are loaded from the diagram controller's resources. A node that matches no
				// branch below falls back to the label provider icon of its model object.
				SwtResources resources = editor.getDiagramController()
						.getResources();
				// Category nodes such as "Data Elements" or "Linked Ports" get a folder icon.
				if (element.getSource() == null) {
					return resources.getImage("/icons/Folder.gif");
				} else if (element.getSource() instanceof ModeDeclarationGroupPrototype) {
					return resources
							.getImage("/icons/ModeDeclarationGroupPrototype.gif");
				} else if (element.getSource() instanceof DataElementPrototype) {
					// Data elements are drawn by the kind of their datatype. A type that is none
					// of the eight listed falls through to the generic icon at the end.
					Datatype type = ((DataElementPrototype) element
							.getSource()).getType();
					if (type instanceof BooleanType) {
						return resources.getImage("/icons/BooleanType.gif");
					} else if (type instanceof IntegerType) {
						return resources.getImage("/icons/IntegerType.gif");
					} else if (type instanceof CharType) {
						return resources.getImage("/icons/CharType.gif");
					} else if (type instanceof StringType) {
						return resources.getImage("/icons/StringType.gif");
					} else if (type instanceof RealType) {
						return resources.getImage("/icons/RealType.gif");
					} else if (type instanceof OpaqueType) {
						return resources.getImage("/icons/OpaqueType.gif");
					} else if (type instanceof RecordType) {
						return resources.getImage("/icons/RecordType.gif");
					} else if (type instanceof ArrayType) {
						return resources.getImage("/icons/ArrayType.gif");
					}
				} else if (element.getSource() instanceof PPortPrototype) {
					// Port icons depend on whether the port's interface is sender-receiver or
					// client-server; calibration interfaces fall through to the generic icon.
					PortInterface pPI = ((PPortPrototype) element.getSource())
							.getProvidedInterface();
					if (pPI instanceof SenderReceiverInterface) {
						return resources
								.getImage("/icons/ports/PPortPrototypeSRI.gif");
					} else if (pPI instanceof ClientServerInterface) {
						return resources
								.getImage("/icons/ports/PPortPrototypeCSI.gif");
					}
				} else if (element.getSource() instanceof RPortPrototype) {
					PortInterface pPI = ((RPortPrototype) element.getSource())
							.getRequiredInterface();
					if (pPI instanceof SenderReceiverInterface) {
						return resources
								.getImage("/icons/ports/RPortPrototypeSRI.gif");
					} else if (pPI instanceof ClientServerInterface) {
						return resources
								.getImage("/icons/ports/RPortPrototypeCSI.gif");
					}
				}
				// Generic icon from the Artop label provider, or null for category nodes.
				return element.getImage();
			}

			@Override
			public String getText(TreeNode element) {
				// Port prototypes use the name-and-path text from IdentifiableUtil21 rather than
				// the plain label.
				if (element.getSource() instanceof PortPrototype) {
					return IdentifiableUtil21
							.getNameAndPath((PortPrototype) element.getSource());
				}
				return element.getText();
			}

		};

		// Handles two properties: checked elements, which drive diagram visibility, and
		// selections, which drive the detail tree.
		portInterfaceExplorer
				.addPropertyChangeListener(new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						// Finds the nodes whose check state changed by taking the difference
						// between the old and new checked lists.
						if ("checkedElements".equals(evt.getPropertyName())) {
							final List<TreeNode> newValue = (List<TreeNode>) evt
									.getNewValue();
							final List<TreeNode> oldValue = (List<TreeNode>) evt
									.getOldValue();
							final List<TreeNode> updateList = new ArrayList<TreeNode>();
							final boolean newVisibility;
							// If the list grew or kept its size, the changed nodes are new minus
							// old and are shown. Otherwise they are old minus new and are hidden.
							// Example: old [A, B], new [A, B, C] shows [C]; old [A, B, C], new [A]
							// hides [B, C].
							if (newValue.size() >= oldValue.size()) {
								// show PortInterfaceElement
								updateList.addAll(newValue);
								updateList.removeAll(oldValue);
								newVisibility = true;
							} else {
								// hide PortInterfaceElement
								updateList.addAll(oldValue);
								updateList.removeAll(newValue);
								newVisibility = false;
							}

							// When the flag is false, nothing reaches the diagram. Programmatic
							// rebuilds rely on this so they can re-check nodes without changing
							// the canvas.
							if (saveCommandHistory) {
								// Running the change as a named action through the editor's
								// executer records it as a command, in line with the "command
								// stack" wording of the flag.
								editor.getDiagramController()
										.getActionExecuter()
										.executeAction(
												new Action.Stub(
														newVisibility ? "Show"
																: "Hide") {
													// The captured list and visibility are applied only
													// when the executer runs the action.
													public void run() {
														updatePortInterfaceVisibility(
																updateList,
																newVisibility);
													}
												});
							}
						}

						// When the PortInterface in the checked list are
						// selected
						// then display it on the referenced PortInterface
						// content
						// viewer
						if ("selections".equals(evt.getPropertyName())) {
							// Reads the selection from the field, and keeps only nodes whose
							// source is a port interface, so category nodes are ignored.
							List<TreeNode> selections = portInterfaceExplorer
									.getSelections();
							Set<PortInterface> portInterfaces = new HashSet<PortInterface>();
							for (TreeNode sel : selections) {
								if (sel.getSource() instanceof PortInterface) {
									portInterfaces.add((PortInterface) sel
											.getSource());
								}
							}
							// A selection with no interfaces, such as only category nodes, leaves
							// the detail tree as it was.
							if (!portInterfaces.isEmpty()) {
								refreshPortsInterfacesDetails(portInterfaces);
							}

						}

					}

				});

		// set the initial check to used PortInterfaces
		this.setSelectedNode(DiagramUtils.eINSTANCE
				.findUsedPortInterfaces(project));

		// ==================
		// Create SWT layout
		// ==================
		final Composite parentComp = parent;
		// The standard factory supplies the composites and layouts shared by all fields.
		IFactory.Standard factory = new IFactory.Standard();
		// Vertical split: filters and explorer on top, detail tree below.
		portInterfaceTabSashform = new SashForm(parentComp, SWT.SMOOTH
				| SWT.VERTICAL);
		// add the filter composite
		final Composite portInterfaceFilterComposite = factory
				.createComposite(portInterfaceTabSashform,
						SWT.BORDER);
		// The order of the createWidgets calls below sets the top-to-bottom order of the fields in
		// the upper pane.
		portInterfaceFilterComposite.setLayout(factory.createStandardLayout());
		aRPackageFilterField.createWidgets(portInterfaceFilterComposite,
				factory);
		portInterfaceFilterTextField.createWidgets(
				portInterfaceFilterComposite, factory);
		showUnsedPIEOnlyField.createWidgets(portInterfaceFilterComposite,
				factory);
		portInterfaceExplorer.createWidgets(portInterfaceFilterComposite,
				factory);

		// add the reference content viewer
		final Composite refPortInterfaceContentComposite = new Composite(
				portInterfaceTabSashform, SWT.BORDER);
		refPortInterfaceContentComposite.setLayout(factory
				.createStandardLayout());

		info.createWidgets(refPortInterfaceContentComposite, factory);
		refPortInterfaceContent.createWidgets(
				refPortInterfaceContentComposite, factory);
		// Both panes start with half of the height each.
		portInterfaceTabSashform.setWeights(new int[] { 50, 50 });

		return portInterfaceTabSashform;
	}

	/**
	 * Checks the explorer nodes whose interface is in the given set. It looks only at the children
	 * of the category nodes at the first level, which is where createNode(pi, false) places
	 * interface nodes.
	 */
	private void setSelectedNode(final Set<PortInterface> usedPortInterfaces) {
		// The current checks are cleared first, so interfaces missing from the set end up
		// unchecked.
		this.portInterfaceExplorer.getCheckedElements().clear();
		List<TreeNode> checkedList = new ArrayList<TreeNode>();
		for (TreeNode node : portInterfaceExplorer.getValue()) {
			// first level must be null source
			if (node.getSource() == null) {
				for (TreeNode piNode : node.getChildren()) {
					// Interfaces that were filtered out of the tree have no node and are skipped.
					if (usedPortInterfaces.contains(piNode.getSource())) {
						checkedList.add(piNode);
					}
				}
			}
		}
		// setCheckedElements runs only when something matches. Recording is switched off around it
		// so the checked-elements listener does not turn the change into a Show or Hide action.
		if (checkedList.size() > 0) {
			saveCommandHistory = false;
			portInterfaceExplorer.setCheckedElements(checkedList);
			saveCommandHistory = true;
		}
	}

	/**
	 * Applies a Show or Hide to the interfaces of the given nodes: it updates the diagram's extra
	 * and exclude lists and the visibility of the interface element and its connectors, drops
	 * hidden items from the selection, then rebuilds the diagram once. Each node's source is cast
	 * to PortInterface.
	 */
	protected void updatePortInterfaceVisibility(
			List<TreeNode> changedElements, boolean visible) {
		// Clears the old selection feedback before elements change visibility and leave the
		// selection.
		editor.getDiagramController().invalidateSelectionFeedback();

		for (TreeNode portIfNode : changedElements) {
			PortInterface portIf = (PortInterface) portIfNode.getSource();
			if (visible) {
				// The two lists are kept mutually exclusive for each interface: showing adds to
				// extra and removes from exclude, and hiding does the reverse.
				editor.diagram.getExtraPortInterfaces().add(portIf);
				editor.diagram.getExcludePortInterfaces().remove(portIf);
			} else {
				editor.diagram.getExcludePortInterfaces().add(portIf);
				editor.diagram.getExtraPortInterfaces().remove(portIf);
			}
			// An interface with no element in the diagram only has its lists changed; the build at
			// the end picks that up.
			PortInterfaceElement pie = (PortInterfaceElement) editor.diagram
					.findElement(PortInterfaceElement.class, portIf);
			if (pie != null) {
				// Invalidating before and after the visibility change repaints both the old and
				// the new state of the element's area.
				editor.getDiagramController().invalidate(pie);
				pie.setVisible(visible);
				editor.getDiagramController().invalidate(pie);
				editor.diagram.addElementToUpdate(pie);

				// The interface element, its sub-containers and their children are removed from
				// the selection whether they are shown or hidden.
				if (editor.getDiagramController().getSelectedElements()
						.contains(pie)) {
					editor.getDiagramController().getSelectedElements()
							.remove(pie);
				}

				for (SubElement sub : pie.getSubContainerElements()) {
					if (editor.getDiagramController().getSelectedElements()
							.contains(sub)) {
						editor.getDiagramController().getSelectedElements()
								.remove(sub);
					}

					for (SubElement child : sub.getChildren()) {
						if (editor.getDiagramController()
								.getSelectedElements().contains(child)) {
							editor.getDiagramController()
									.getSelectedElements().remove(child);
						}
					}
				}

				// Hiding hides every connector of the interface. Showing skips connectors whose
				// source port element is hidden, so no connector is drawn to an invisible port.
				for (ConnectorElement con : pie.getConnectionElements()) {
					if (visible) {
						PortPrototypeElement ppe = con.getSource();
						if (ppe != null && !ppe.isVisible()) {
							continue;
						}
					}

					editor.getDiagramController().invalidate(con);
					con.setVisible(visible);
					editor.getDiagramController().invalidate(con);
					editor.diagram.addElementToUpdate(con);
					if (editor.getDiagramController().getSelectedElements()
							.contains(con)) {
						editor.getDiagramController().getSelectedElements()
								.remove(con);
					}
				}

				// The selection may have shrunk above, so the feedback and the toolbars that
				// depend on the selection are refreshed.
				editor.getDiagramController().updateSelectionFeedback();
				editor.getDiagramController().invalidateSelectionFeedback();
				editor.getDiagramController().getToolManager()
						.refreshSelectionDependentToolBars();
				// Called once for each interface that has an element, after its visibility
				// changes.
				editor.diagram.synchroniseAdminData();
			}
		}

		// Bounds are invalidated and the diagram rebuilt once, after all the nodes are handled.
		editor.diagram.invalidateBounds();
		editor.diagram.build();
	}

	protected ExpiringCache cache = new ExpiringCache(1000);

	/**
	 * Refresh PortInterface Explorer every time when update is required.
	 */
	protected void refreshPortInterfaceExplorer() {

		// Package choices are reloaded on each refresh, so packages added to the project since the
		// last refresh appear.
		aRPackageFilterField.setValueRange(DiagramUtils.eINSTANCE
				.getAutosarObjects(project, ARPackage.class));
		// From the first refresh on, the name filter is never null.
		if (portInterfaceFilterTextField.getValue() == null) {
			portInterfaceFilterTextField.setValue("*");
		}

		// re-initialize the initial state of the tree and set its initial
		// contents
		List<TreeNode> root = createPortInterfaceRootElement();
		portInterfaceExplorer.setValue(root);

		// check the necessary checkboxes
		Set<PortInterface> currentVisiblePortIfs = new HashSet<PortInterface>();
		// Collects the model of every visible PortInterfaceElement, so the checked set mirrors the
		// canvas after the rebuild.
		for (Element element : this.editor.diagram.getElements()) {
			if (element != null && element instanceof PortInterfaceElement) {
				if (((PortInterfaceElement) element).isVisible()) {
					currentVisiblePortIfs
							.add(((PortInterfaceElement) element)
									.getModel());
				}
			}
		}
		this.setSelectedNode(currentVisiblePortIfs);

		// refresh field
		portInterfaceExplorer.refresh(true);

	}

	/**
	 * Create the initial elements for the PortInterface explorer. These are the
	 * categories. Then add all the children of each item.
	 */
	private List<TreeNode> createPortInterfaceRootElement() {
		// initial elements
		List<TreeNode> root = new ArrayList<TreeNode>();

		// Three category nodes in fixed order. Each one is added to the root only if at least one
		// interface passes the filters, so empty categories are not shown.
		TreeNode sriNodes = new TreeNode("Sender-Receiver Interfaces");
		TreeNode csiNodes = new TreeNode("Client-Server Interfaces");
		TreeNode cpiNodes = new TreeNode("Calibration Parameter Interfaces");

		// now add the pieces
		List<PortInterface> usedPortInterfaces = new ArrayList<PortInterface>(
				DiagramUtils.eINSTANCE.findUsedPortInterfaces(project));
		// All interfaces in the project, sorted by short name before they are grouped.
		List<PortInterface> allPortInterfaces = new ArrayList<PortInterface>(
				DiagramUtils.eINSTANCE.getAutosarObjects(project,
						PortInterface.class));

		// sorts the PortInterfaces
		Collections.sort(allPortInterfaces, new Comparator<PortInterface>() {

			@Override
			public int compare(PortInterface o1, PortInterface o2) {
				// Interfaces with a null short name sort first. The rest are compared with
				// String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha".
				if (o1 == null || o1.getShortName() == null) {
					return -1;
				}
				if (o2 == null || o2.getShortName() == null) {
					return 1;
				}
				return o1.getShortName().compareTo(o2.getShortName());
			}
		});

		// Read once, before the loop, as a boolean.
		final boolean unreferencedOnly = showUnsedPIEOnlyField.getValue();

		// An interface is kept only if it passes the unconnected, package and name filters.
		// Interfaces of any other kind than the three shown are dropped.
		for (PortInterface pi : allPortInterfaces) {
			// ignore used PortInterfaces
			if (unreferencedOnly && usedPortInterfaces.contains(pi)) {
				continue;
			}

			// skip outside PortInterfaces
			if (aRPackageFilterField.getValue() != null
					&& !(pi.getARPackage().equals(aRPackageFilterField
							.getValue()))) {
				continue;
			}

			// skip filtered PortInterface
			String portNameFilter = portInterfaceFilterTextField.getValue();
			// A null filter applies no name test; this is the case before the first refresh sets
			// the field.
			if (portNameFilter != null
					&& !UiUtil.matches(pi.getShortName(), portNameFilter)) {
				continue;
			}

			if (pi instanceof SenderReceiverInterface) {
				// Non-verbose nodes have no children, so the explorer shows interfaces as leaves
				// under their category.
				sriNodes.addChild(createNode(pi, false));
			} else if (pi instanceof ClientServerInterface) {
				csiNodes.addChild(createNode(pi, false));
			} else if (pi instanceof CalprmInterface) {
				cpiNodes.addChild(createNode(pi, false));
			}
		}

		if (sriNodes.getChildren().size() != 0) {
			root.add(sriNodes);
		}
		if (csiNodes.getChildren().size() != 0) {
			root.add(csiNodes);
		}
		if (cpiNodes.getChildren().size() != 0) {
			root.add(cpiNodes);
		}

		return root;
	}

	/**
	 * Fills the detail tree from a canvas selection. Interface elements, port elements and port
	 * content elements are mapped to their port interface, and other elements are skipped. The set
	 * merges duplicates, so selecting a port and its interface lists that interface once. An empty
	 * result clears the detail tree.
	 */
	public void refreshPortInterfaceContent(List<Element> selectedElements) {

		Set<PortInterface> selectedPortInterfacesSet = new HashSet<PortInterface>();
		PortInterface pi = null;
		for (Element ele : selectedElements) {
			if (ele instanceof PortInterfaceElement) {
				pi = (PortInterface) ele.getModel();
			} else if (ele instanceof PortPrototypeElement) {
				pi = ((PortPrototypeElement) ele).getPortInterface();
			} else if (ele instanceof PortPrototypeContentElement) {
				// Content elements go through their master port element to reach the interface.
				pi = ((PortPrototypeContentElement) ele).getMaster()
						.getPortInterface();
			} else {
				continue;
			}
			selectedPortInterfacesSet.add(pi);
		}
		refreshPortsInterfacesDetails(selectedPortInterfacesSet);
	}

	/**
	 * Builds the detail tree: interfaces sorted by short name, grouped into the same three
	 * categories as the explorer, each with its full contents.
	 */
	private void refreshPortsInterfacesDetails(
			Set<PortInterface> selectedPortInterfacesSet) {
		List<PortInterface> selectedPortInterfaces = new ArrayList<PortInterface>(
				selectedPortInterfacesSet);
		// sort out PortInterfaces
		Collections.sort(selectedPortInterfaces, new Comparator<PortInterface>() {
			@Override
			public int compare(PortInterface o1, PortInterface o2) {
				if (o1 == null || o1.getShortName() == null) {
					return -1;
				}
				if (o2 == null || o2.getShortName() == null) {
					return 1;
				}
				return o1.getShortName().compareTo(o2.getShortName());
			}
		});

		// re-initialize the initial state of the tree and set its initial
		// contents
		List<TreeNode> root = new ArrayList<TreeNode>();

		TreeNode sriNodes = new TreeNode("Sender-Receiver Interfaces");
		TreeNode csiNodes = new TreeNode("Client-Server Interfaces");
		TreeNode cpiNodes = new TreeNode("Calibration Parameter Interfaces");

		// now add the pieces
		for (PortInterface pi : selectedPortInterfaces) {
			if (pi instanceof SenderReceiverInterface) {
				// Verbose nodes carry their element, operation or error categories plus linked
				// ports.
				sriNodes.addChild(createNode(pi, true));
			} else if (pi instanceof ClientServerInterface) {
				csiNodes.addChild(createNode(pi, true));
			} else if (pi instanceof CalprmInterface) {
				cpiNodes.addChild(createNode(pi, true));
			}
		}

		if (sriNodes.getChildren().size() != 0) {
			root.add(sriNodes);
		}
		if (csiNodes.getChildren().size() != 0) {
			root.add(csiNodes);
		}
		if (cpiNodes.getChildren().size() != 0) {
			root.add(cpiNodes);
		}

		// Replaces the whole detail tree; refresh(true) then redraws it.
		refPortInterfaceContent.setValue(root);
		refPortInterfaceContent.refresh(true);
	}

	/**
	 * With verbose false, returns a single leaf for the explorer. With verbose true, adds category
	 * children for the interface's contents and its linked ports. These categories are added even
	 * when empty.
	 */
	private TreeNode createNode(PortInterface pi, boolean verbose) {
		// Create the root TreeNode
		TreeNode piNode = new TreeNode(pi);

		// Create the leaves for this root
		if (verbose) {
			if (pi instanceof SenderReceiverInterface) {
				// For sender-receiver interfaces: data elements, then mode groups, then linked
				// ports.
				TreeNode dataElements = new TreeNode("Data Elements");
				for (DataElementPrototype de : ((SenderReceiverInterface) pi)
						.getDataElements()) {
					dataElements.addChild(new TreeNode(de));
				}
				piNode.addChild(dataElements);

				TreeNode modeGroups = new TreeNode(
						"Mode Declaration Group Prototypes");
				for (ModeDeclarationGroupPrototype mode : ((SenderReceiverInterface) pi)
						.getModeGroups()) {
					modeGroups.addChild(new TreeNode(mode));
				}
				piNode.addChild(modeGroups);

				TreeNode linkedPorts = createLinkedPortsNode(pi);
				piNode.addChild(linkedPorts);

			} else if (pi instanceof ClientServerInterface) {
				// For client-server interfaces: operations, then possible application errors, then
				// linked ports.
				TreeNode operations = new TreeNode("Operations");
				for (OperationPrototype op : ((ClientServerInterface) pi)
						.getOperations()) {
					operations.addChild(new TreeNode(op));
				}
				piNode.addChild(operations);

				TreeNode appErrors = new TreeNode("Application Errors");
				for (ApplicationError er : ((ClientServerInterface) pi)
						.getPossibleErrors()) {
					appErrors.addChild(new TreeNode(er));
				}
				piNode.addChild(appErrors);

				TreeNode linkedPorts = createLinkedPortsNode(pi);
				piNode.addChild(linkedPorts);

			} else if (pi instanceof CalprmInterface) {
				// For calibration interfaces: calprm elements, then linked ports.
				TreeNode calprmElements = new TreeNode("Calprm Elements");
				for (CalprmElementPrototype ele : ((CalprmInterface) pi)
						.getCalprmElements()) {
					calprmElements.addChild(new TreeNode(ele));
				}
				piNode.addChild(calprmElements);

				TreeNode linkedPorts = createLinkedPortsNode(pi);
				piNode.addChild(linkedPorts);

			}
		}

		return piNode;
	}

	/**
	 * Collects the ports linked to the interface from two places: connectors in this diagram and
	 * links found through compositions. Sets merge ports found by both. P ports are listed before
	 * R ports, and each group is sorted by short name.
	 */
	private TreeNode createLinkedPortsNode(PortInterface pi) {
		TreeNode linkedPortsNode = new TreeNode("Linked Ports");

		Set<PPortPrototype> linkedPPortsSet = new HashSet<PPortPrototype>();
		Set<RPortPrototype> linkedRPortsSet = new HashSet<RPortPrototype>();

		// add connected ports in the diagram
		PortInterfaceElement pie = (PortInterfaceElement) this.editor
				.getDiagram().findElement(PortInterfaceElement.class, pi);
		if (pie != null) {
			for (ConnectorElement con : pie.getConnectionElements()) {
				// Connectors without a source port element are skipped.
				PortPrototype portprototype = (con.getSource() != null ? con
						.getSource().getModel() : null);
				if (portprototype != null) {
					// Any port that is not a PPortPrototype is cast as an RPortPrototype.
					if (portprototype instanceof PPortPrototype) {
						linkedPPortsSet.add((PPortPrototype) portprototype);
					} else {
						linkedRPortsSet.add((RPortPrototype) portprototype);
					}
				}
			}
		}

		// add those linked ports which are on different levels of compositions
		// or delegation compositions
		for (PortPrototype portprototype : DiagramUtils.eINSTANCE
				.findLinkedPortsFromComposition(pi)) {
			if (portprototype instanceof PPortPrototype) {
				linkedPPortsSet.add((PPortPrototype) portprototype);
			} else {
				linkedRPortsSet.add((RPortPrototype) portprototype);
			}
		}

		List<PPortPrototype> linkedPPorts = new ArrayList<PPortPrototype>(
				linkedPPortsSet);
		// Same ordering as the other comparators here: a null short name first, then
		// case-sensitive name order.
		Collections.sort(linkedPPorts, new Comparator<PortPrototype>() {
			@Override
			public int compare(PortPrototype o1, PortPrototype o2) {
				if (o1 == null || o1.getShortName() == null) {
					return -1;
				}
				if (o2 == null || o2.getShortName() == null) {
					return 1;
				}
				return o1.getShortName().compareTo(o2.getShortName());
			}
		});

		List<RPortPrototype> linkedRPorts = new ArrayList<RPortPrototype>(
				linkedRPortsSet);
		Collections.sort(linkedRPorts, new Comparator<PortPrototype>() {
			@Override
			public int compare(PortPrototype o1, PortPrototype o2) {
				if (o1 == null || o1.getShortName() == null) {
					return -1;
				}
				if (o2 == null || o2.getShortName() == null) {
					return 1;
				}
				return o1.getShortName().compareTo(o2.getShortName());
			}
		});

		// P ports first, then R ports; each gets its com specs node from
		// createNode(PortPrototype).
		for (PortPrototype ppp : linkedPPorts) {
			linkedPortsNode.addChild(createNode(ppp));
		}
		for (PortPrototype rpp : linkedRPorts) {
			linkedPortsNode.addChild(createNode(rpp));
		}

		return linkedPortsNode;
	}

	/**
	 * Wraps a port in a node with one "Com Specs" child, which is present even when the port has
	 * no com specs.
	 */
	private TreeNode createNode(PortPrototype pp) {
		TreeNode portPrototypeNode = new TreeNode(pp);
		TreeNode comSpecs = new TreeNode("Com Specs");

		if (pp instanceof PPortPrototype) {
			// Provided com specs for P ports; any other port is cast and read as an R port's
			// required com specs.
			for (PPortComSpec pcs : ((PPortPrototype) pp)
					.getProvidedComSpecs()) {
				comSpecs.addChild(new TreeNode(pcs));
			}
		} else {
			for (RPortComSpec rcs : ((RPortPrototype) pp)
					.getRequiredComSpecs()) {
				comSpecs.addChild(new TreeNode(rcs));
			}
		}
		portPrototypeNode.addChild(comSpecs);
		return portPrototypeNode;
	}

	/**
	 * Exposes the recording flag so other code can read whether check changes are currently
	 * recorded as actions.
	 */
	public boolean isSaveCommandHistory() {
		return saveCommandHistory;
	}

	/**
	 * Lets other code suspend action recording the same way the listeners here do; it should
	 * restore true afterwards or user check changes stop reaching the diagram.
	 */
	public void setSaveCommandHistory(boolean saveCommandHistory) {
		this.saveCommandHistory = saveCommandHistory;
	}

	public void dispose() {
		// Null if the panel was never created. Disposing the sash form also disposes the
		// composites and field widgets inside it.
		if (this.portInterfaceTabSashform != null) {
			this.portInterfaceTabSashform.dispose();
		}
	}
}
