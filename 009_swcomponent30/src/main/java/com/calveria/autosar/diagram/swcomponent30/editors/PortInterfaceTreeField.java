/*
 * Shows port interface view nodes in a virtual SWT tree whose items are filled on demand by the
 * SetData handler, with optional multi-selection and check boxes. Nodes with a source object are
 * labelled with short name, file name and path; nodes without one are shown as folders. Each tree
 * item stores its node under "ELEMENT" and its child list under "CHILD_ELEMENTS", and nested items
 * are resolved through their parent's stored list, so a parent must be filled before its children.
 * Checking a node also checks its children, and checks its parent once all siblings are checked;
 * setCheckedElements applies the same parent rule to lists set from code.
 */
package com.calveria.autosar.diagram.swcomponent30.editors;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.eclipse.dialogs.AbstractListField;
import com.calveria.eclipse.dialogs.IFactory;
import com.calveria.eclipse.dialogs.TreeField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

class PortInterfaceTreeField extends TreeField<PortInterfaceViewControl.TreeNode> {

	final PortInterfaceViewControl owner;
	
	PortInterfaceTreeField(PortInterfaceViewControl owner, String label) {
		super(label);
		this.owner = owner;
	}

	public Image getImage(PortInterfaceViewControl.TreeNode element) {
		// Nodes without a source object group other nodes, so they get the shared folder icon
		// instead of their own image.
		if (element.getSource() == null)
			return owner.editor.getDiagramController().getResources().getImage("/icons/Folder.gif");
		return element.getImage();
	}

	public String getText(PortInterfaceViewControl.TreeNode element) {
		if (element.getSource() != null) {
			Identifiable object = (Identifiable) element.getSource();
			if (object == null) {
				return "?"; //$NON-NLS-1$
			}

			IFile file = EcorePlatformUtil.getFile(object);
			// A model object that lies in no workspace file shows "?" as its file name.
			String fName = file != null ? file.getName() : "?"; 
			
			StringBuffer buf = new StringBuffer();
			// The label is the short name followed, in brackets, by the file name and directly
			// after it the path from IdentifiableUtil30, with nothing inserted between the two.
			buf.append(object.getShortName()).append(" [").append(fName). append(IdentifiableUtil30.getPath(object)).append("]");
			return buf.toString();
		}
		return element.getText();
	}

    public List<PortInterfaceViewControl.TreeNode> getChildren(PortInterfaceViewControl.TreeNode element) {
	    return element.getChildren();
    }

    public PortInterfaceViewControl.TreeNode getParent(PortInterfaceViewControl.TreeNode element) {
	    return element.getParent();
    }
    
	public void createWidgets(Composite parent, IFactory factory) {
		if (label != null) {
			createLabel(parent, factory, label + labelSuffix);
		}
		
		// SWT.VIRTUAL makes the tree ask for item content through SetData events only when an item
		// is shown, which is why no items are created here.
		int treeFlags = SWT.VIRTUAL | SWT.V_SCROLL;
		if (multiple) {
			treeFlags |= SWT.MULTI;
		}
		if (checkable) {
			treeFlags |= SWT.CHECK;
		}
		
		treeWidget = new Tree(parent, treeFlags);
		if (headerVisible) {
			treeWidget.setHeaderVisible(true);
		}
		
		for (AbstractListField.Column col : columns) {
			TreeColumn treeColumn = new TreeColumn(treeWidget, SWT.NONE);
			treeColumn.setText(col.title);
			treeColumn.setWidth(col.width);
		}
		
		// Span is 1 with a tool bar; otherwise it is 2 plus 2 more when the label is null or
		// empty. For example, no tool bar and label "" gives 2 + 2 = 4.
		int horizontalSpan = hasToolBar() ? 1 : 2 + ((getLabel() != null && getLabel().length() != 0) ? 0 : 2);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, grabVerticalSpace(), horizontalSpan, 1);
		// The height hint reserves numLines rows at the tree's item height, e.g. 5 lines at 18
		// pixels reserve 90 pixels.
		gridData.heightHint = numLines * treeWidget.getItemHeight();
		treeWidget.setLayoutData(gridData);

		// Brings the widget in line with the field's current selection before any listener is
		// registered.
		updateTreeSelection();
		
		treeWidget.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Double-click or Enter runs the default action instead of changing the selection.
				getActionManager().executeDefaultAction();
			}
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] selectedItems = treeWidget.getSelection();
				List<PortInterfaceViewControl.TreeNode> list = new ArrayList<PortInterfaceViewControl.TreeNode>();
				for (TreeItem item : selectedItems) {
					// The node is read back under the "ELEMENT" key that the SetData handler below
					// stores on every filled item.
					PortInterfaceViewControl.TreeNode element = (PortInterfaceViewControl.TreeNode) item.getData("ELEMENT");
					list.add(element);
				}
				setSelections(list);
			}
		});

		treeWidget.addListener(SWT.SetData, new Listener() {
			@SuppressWarnings("unchecked")
            public void handleEvent(Event event) {
				TreeItem item = (TreeItem)event.item;
				TreeItem parentItem = item.getParentItem();
				PortInterfaceViewControl.TreeNode element;
				if (parentItem == null) {
					// Top-level items index directly into the field's value list. Nested items
					// index into the child list their parent stored when it was filled.
					element = value.get(event.index);
				}
				else {
					List<PortInterfaceViewControl.TreeNode> l = (List<PortInterfaceViewControl.TreeNode>) parentItem.getData("CHILD_ELEMENTS");
					element = (l).get(event.index);
				}
				List<PortInterfaceViewControl.TreeNode> childElements = getChildren(element);
				if (childElements == null)
					childElements = Collections.emptyList();
				// The item count lets SWT create child items on demand; an empty list makes the
				// item a leaf.
				item.setItemCount(childElements.size());
				item.setData("ELEMENT", element);
				item.setData("CHILD_ELEMENTS", childElements);
				// The initial check state is whether the node itself is checked; for nodes with
				// children it is overridden below.
				item.setChecked(checkedElements.contains(element));

				// For a parent, the check box reflects its children: all checked gives checked and
				// not grayed, some checked gives checked and grayed, and none checked gives
				// unchecked. For example, 1 of 3 children checked shows a grayed tick.
				if (!childElements.isEmpty()) {
					// Code is executed for real only if item has children.
					if (!checkedElements.containsAll(childElements)) {
						boolean isGrayed = false;
						for (PortInterfaceViewControl.TreeNode tmp : childElements) {
							if (checkedElements.contains(tmp)) {
								isGrayed = true;
								break;
							}
						}
						item.setGrayed(isGrayed);
						item.setChecked(isGrayed);
					}
					else {
						item.setGrayed(false);
						item.setChecked(true);
					}
				}

				// A tree without declared columns still has one implicit column, so the loop
				// always writes at least column 0.
				int columnCount = treeWidget.getColumnCount();
				if (columnCount == 0) {
					columnCount = 1;
				}
				for (int colIndex = 0; colIndex < columnCount; colIndex++) {
					// Column 0 uses this class's getText and getImage; other columns use the
					// column-indexed variants of the base field.
					item.setText(colIndex, (colIndex == 0) ? getText(element) : getText(colIndex, element));
					item.setImage(colIndex, (colIndex == 0) ? getImage(element) : getImage(colIndex, element));
				}
			}
		});
		
		if (checkable) {
			treeWidget.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// Only clicks on the check box itself (detail CHECK) change the checked set;
					// plain selection is handled by the listener above.
					if (event.detail == SWT.CHECK) {
						// A copy of the previous checked list is taken so the change notification
						// carries both the old and the new state.
						ArrayList<PortInterfaceViewControl.TreeNode> oldCheckedElements = new ArrayList<>(checkedElements);
						PortInterfaceViewControl.TreeNode element = (PortInterfaceViewControl.TreeNode) event.item.getData("ELEMENT");

						// Working on a set collapses duplicates; the rewritten list then follows
						// HashSet iteration order, not tree order.
						Set<PortInterfaceViewControl.TreeNode> checkedElementSet = new HashSet<>();
						checkedElementSet.addAll(checkedElements);
						if (checkedElementSet.contains(element)) {
							// Element was checked, we shall now uncheck it, all of its children and its parent.
							checkedElementSet.remove(element);
							// Only direct children are removed. The parent loses its check because
							// it no longer has every child checked.
							checkedElementSet.removeAll(element.getChildren());
							checkedElementSet.remove(element.getParent());
						}
						else {
							// Element was NOT checked, we shall now check it, all of its children and its parent but only if all siblings are checked.
							checkedElementSet.add(element);
							checkedElementSet.addAll(element.getChildren());
							// The parent is added only when every one of its children is in the
							// set, e.g. checking the last unchecked of three siblings also checks
							// their parent; a root node has no parent and skips this.
							if ((element.getParent() != null) && checkedElementSet.containsAll(element.getParent().getChildren())) {
								checkedElementSet.add(element.getParent());
							}
						}
						checkedElements.clear();
						checkedElements.addAll(checkedElementSet);
						
						// The notification passes the old copy and the live checked list.
						propertyChanged("checkedElements", oldCheckedElements, checkedElements);
					}
				}
			});			
		}
		
		createToolBar(parent, factory);
		createPopUpMenu(treeWidget);
	}
	
	public void setCheckedElements(List<PortInterfaceViewControl.TreeNode> value) {
		Set<PortInterfaceViewControl.TreeNode> checkedElementSet = new HashSet<>();
		checkedElementSet.addAll(value);
		for (PortInterfaceViewControl.TreeNode node : value) {
			PortInterfaceViewControl.TreeNode nodeParent = node.getParent();
			// For each listed node, the parent is added when all of its children are in the set.
			// Parents added here are not themselves examined, so each pass completes only one
			// level above the listed nodes.
			if ((nodeParent != null) && (!checkedElementSet.contains(nodeParent)) && checkedElementSet.containsAll(nodeParent.getChildren())) {
				checkedElementSet.add(nodeParent);
			}
		}
		// The caller's list is rewritten in place with the completed set before the base class
		// receives it.
		value.clear();
		value.addAll(checkedElementSet);
	    super.setCheckedElements(value);
    }
	
}
