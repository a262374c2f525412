package com.calveria.autosar.diagram.modemanagers30.utils;

import com.calveria.eclipse.dialogs.IFactory;
import com.calveria.eclipse.dialogs.TreeField;
import com.calveria.eclipse.dialogs.validators.IValueValidator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public abstract class TreeFieldDnD<T> extends TreeField<T>
{
	/**
	 * Constructs an instance
	 * @param label
	 * @param value
	 * @param validator
	 */
	public TreeFieldDnD(String label, List<T> value, IValueValidator<List<T>> validator) {
		super(label, value, validator);
	}
	public TreeFieldDnD(String label, List<T> value) {
		super(label, value, null);
	}
	public TreeFieldDnD(String label) {
		super(label, null, null);
	}
		
	/**
	 * True to enable drag and drop
	 */
	protected boolean canDragAndDrop = false;
	public void setCanDragAndDrop(boolean b) {
		canDragAndDrop = b;
	}
	/**
	 * Allows to restrict drag according to a given selection
	 * @param selection single selection
	 * @return true to allow drag
	 */
	public boolean canDrag(T selection) {
		return true;
	}
	/**
	 * Allows to restrict drag according to a given selection
	 * @param selection multiple selection (size > 1)
	 * @return true to allow drag
	 */
	public boolean canDrag(List<T> selection) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createWidgets(Composite composite, IFactory factory)
	{
		super.createWidgets(composite, factory);
		if (canDragAndDrop)
			setDragDrop();
	}
	
	/**
	 * Must be called after widget creation
	 */
	protected void setDragDrop() {
		Tree finalTreeWidget = treeWidget;
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
		DragSource source = new DragSource(finalTreeWidget, operations);
		source.setTransfer(types);
		source.addDragListener(new DragSourceListener() {
			T dragSelection = null;
			List<T> dragSelections = new ArrayList<T>();
			@SuppressWarnings("unchecked")
			@Override
            public void dragStart(DragSourceEvent event) {
			    T sel = (T) getSelection();
			  	List<T> sels = getSelections();
				if (TreeFieldDnD.this.isMultiple() && sels.size() > 1) {
					if (canDrag(sels)) {
						dragSelections.addAll(sels);
						dragSelection = sels.get(0);
						event.doit = true;
					}
					else
						event.doit = false;
				}
				else if (sel != null && canDrag(sel)) {
					dragSelection = sel;
					event.doit = true;
				}
				else
					event.doit = false;
			}
			@Override
            public void dragSetData(DragSourceEvent event) {
				if (dragSelection == null)
					return;
				if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
					event.data = getDndText(dragSelection);
				}
			}
			@Override
            public void dragFinished(DragSourceEvent event) {
				dragSelection = null;
				dragSelections.clear();
			}
		});		
	}
	
	/**
	 * By default it will compute the Drag and Drop text from value.toString()
	 * You might want to overload it
	 * @param value
	 * @return the translation of the selection in a string according to the Eclipse definition
	 */
	public String getDndText(T value) {
		return value.toString();
	}
}
