/* Stand-in for the host product's dialog toolkit: a list (table) of values with selection and optional check marks. */
package com.calveria.eclipse.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ListField<T> extends AbstractListField<T> {
	protected Table tableWidget;

	public ListField(String label) {
		this(label, null);
	}

	public ListField(String label, List<T> value) {
		super(label, value, null);
	}

	public void createWidgets(Composite parent, IFactory factory) {
		createLabel(parent, factory);
		tableWidget = place(new Table(parent, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION | (multiple ? SWT.MULTI : SWT.SINGLE) | (checkable ? SWT.CHECK : 0)), controlSpan(), true);
		if (tableWidget.getLayoutData() instanceof GridData gd)
			gd.heightHint = numLines * tableWidget.getItemHeight();
		tableWidget.setHeaderVisible(headerVisible);
		for (Column col : columns) {
			TableColumn c = new TableColumn(tableWidget, SWT.NONE);
			c.setText(col.title);
			c.setWidth(col.width);
		}
		updateWidgets();
		tableWidget.addListener(SWT.Selection, e -> {
			if (e.detail == SWT.CHECK) {
				List<T> checked = new ArrayList<>();
				for (TableItem item : tableWidget.getItems())
					if (item.getChecked())
						checked.add(data(item));
				setCheckedElements(checked);
				return;
			}
			List<T> sel = new ArrayList<>();
			for (TableItem item : tableWidget.getSelection())
				sel.add(data(item));
			setSelections(sel);
		});
		tableWidget.addListener(SWT.DefaultSelection, e -> getActionManager().executeDefaultAction());
		createToolBar(parent, factory);
		createPopUpMenu(tableWidget);
	}

	@SuppressWarnings("unchecked")
	private T data(TableItem item) {
		return (T) item.getData();
	}

	@Override
	protected void updateWidgets() {
		if (tableWidget == null || tableWidget.isDisposed())
			return;
		tableWidget.removeAll();
		int n = Math.max(1, tableWidget.getColumnCount());
		for (T t : value) {
			TableItem item = new TableItem(tableWidget, SWT.NONE);
			item.setData(t);
			for (int c = 0; c < n; c++) {
				item.setText(c, c == 0 ? getText(t) : getText(c, t));
				item.setImage(c, c == 0 ? getImage(t) : getImage(c, t));
			}
			item.setChecked(checkedElements.contains(t));
		}
		updateWidgetSelection();
	}

	@Override
	protected void updateWidgetSelection() {
		if (tableWidget == null || tableWidget.isDisposed())
			return;
		List<TableItem> items = new ArrayList<>();
		for (TableItem item : tableWidget.getItems())
			if (selections.contains(item.getData()))
				items.add(item);
		tableWidget.setSelection(items.toArray(new TableItem[0]));
	}
}
