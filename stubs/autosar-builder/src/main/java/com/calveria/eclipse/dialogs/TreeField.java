/* Stand-in for the host product's dialog toolkit: a tree of values (roots = value, getChildren below). */
package com.calveria.eclipse.dialogs;

import com.calveria.eclipse.dialogs.validators.IValueValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class TreeField<T> extends AbstractListField<T> {
	protected Tree treeWidget;

	public TreeField(String label) {
		this(label, null, null);
	}

	public TreeField(String label, List<T> value, IValueValidator<List<T>> validator) {
		super(label, value, validator);
	}

	public List<T> getChildren(T element) {
		return Collections.emptyList();
	}

	public T getParent(T element) {
		return null;
	}

	public void createWidgets(Composite parent, IFactory factory) {
		createLabel(parent, factory);
		treeWidget = place(new Tree(parent, SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL | (multiple ? SWT.MULTI : SWT.SINGLE) | (checkable ? SWT.CHECK : 0)), controlSpan(), true);
		if (treeWidget.getLayoutData() instanceof GridData gd)
			gd.heightHint = numLines * treeWidget.getItemHeight();
		treeWidget.setHeaderVisible(headerVisible);
		for (Column col : columns) {
			TreeColumn c = new TreeColumn(treeWidget, SWT.NONE);
			c.setText(col.title);
			c.setWidth(col.width);
		}
		treeWidget.addListener(SWT.SetData, e -> fill((TreeItem) e.item, e.index));
		treeWidget.addListener(SWT.Selection, e -> {
			if (e.detail == SWT.CHECK) {
				List<T> checked = new ArrayList<>(checkedElements);
				T t = element((TreeItem) e.item);
				if (!checked.remove(t))
					checked.add(t);
				setCheckedElements(checked);
				return;
			}
			List<T> sel = new ArrayList<>();
			for (TreeItem item : treeWidget.getSelection())
				sel.add(element(item));
			setSelections(sel);
		});
		treeWidget.addListener(SWT.DefaultSelection, e -> getActionManager().executeDefaultAction());
		updateWidgets();
		createToolBar(parent, factory);
		createPopUpMenu(treeWidget);
	}

	@SuppressWarnings("unchecked")
	private T element(TreeItem item) {
		item.getText(); // materializes a virtual item
		return (T) item.getData("ELEMENT");
	}

	@SuppressWarnings("unchecked")
	private void fill(TreeItem item, int index) {
		TreeItem parentItem = item.getParentItem();
		List<T> siblings = parentItem == null ? value : (List<T>) parentItem.getData("CHILD_ELEMENTS");
		T t = siblings.get(index);
		List<T> children = getChildren(t);
		if (children == null)
			children = Collections.emptyList();
		item.setData("ELEMENT", t);
		item.setData("CHILD_ELEMENTS", children);
		item.setItemCount(children.size());
		item.setChecked(checkedElements.contains(t));
		int n = Math.max(1, treeWidget.getColumnCount());
		for (int c = 0; c < n; c++) {
			item.setText(c, c == 0 ? getText(t) : getText(c, t));
			item.setImage(c, c == 0 ? getImage(t) : getImage(c, t));
		}
	}

	/** Rebuilds the tree from the elements. */
	public void refresh(boolean keepSelection) {
		if (!keepSelection)
			selections.clear();
		updateWidgets();
	}

	@Override
	protected void updateWidgets() {
		if (treeWidget == null || treeWidget.isDisposed())
			return;
		treeWidget.removeAll();
		treeWidget.setItemCount(value.size());
		updateTreeSelection();
	}

	@Override
	protected void updateWidgetSelection() {
		updateTreeSelection();
	}

	/** Selects (and reveals) the items of the selected elements. */
	protected void updateTreeSelection() {
		if (treeWidget == null || treeWidget.isDisposed())
			return;
		List<TreeItem> items = new ArrayList<>();
		for (T t : selections) {
			TreeItem item = reveal(t);
			if (item != null)
				items.add(item);
		}
		treeWidget.setSelection(items.toArray(new TreeItem[0]));
	}

	/** The item of an element, found through its parents. */
	@SuppressWarnings("unchecked")
	private TreeItem reveal(T element) {
		List<T> chain = new ArrayList<>();
		for (T t = element; t != null; t = getParent(t))
			chain.add(0, t);
		TreeItem item = null;
		for (T t : chain) {
			List<T> level = item == null ? value : (List<T>) item.getData("CHILD_ELEMENTS");
			int i = level == null ? -1 : level.indexOf(t);
			if (i < 0)
				return null;
			if (item != null)
				item.setExpanded(true);
			item = item == null ? treeWidget.getItem(i) : item.getItem(i);
			item.getText();
		}
		return item;
	}
}
