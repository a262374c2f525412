/* Stand-in for the host product's dialog toolkit: base of the list and tree fields (selection, check marks, columns). */
package com.calveria.eclipse.dialogs;

import com.calveria.eclipse.dialogs.validators.IValueValidator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public abstract class AbstractListField<T> extends ValueField<List<T>> {
	public static class Column {
		public String title;
		public int width;

		public Column(String title, int width) {
			this.title = title;
			this.width = width;
		}
	}

	protected final List<Column> columns = new ArrayList<>();
	protected boolean multiple;
	protected boolean checkable;
	protected boolean headerVisible;
	protected int numLines = 6;
	protected List<T> selections = new ArrayList<>();
	protected final List<T> checkedElements = new ArrayList<>();

	protected AbstractListField(String label, List<T> value, IValueValidator<List<T>> validator) {
		super(label, value == null ? new ArrayList<>() : value, validator);
	}

	public String getText(T element) {
		return String.valueOf(element);
	}

	public Image getImage(T element) {
		return null;
	}

	public String getText(int column, T element) {
		return "";
	}

	public Image getImage(int column, T element) {
		return null;
	}

	@Override
	public void setValue(List<T> value) {
		List<T> v = value == null ? new ArrayList<>() : value;
		selections.retainAll(v);
		super.setValue(v);
	}

	public T getSelection() {
		return selections.isEmpty() ? null : selections.get(0);
	}

	public List<T> getSelections() {
		return new ArrayList<>(selections);
	}

	public void setSelections(List<T> selections) {
		List<T> old = this.selections;
		this.selections = new ArrayList<>(selections);
		updateWidgetSelection();
		propertyChanged("selections", old, this.selections);
	}

	public void setSelection(T selection) {
		setSelections(selection == null ? new ArrayList<>() : List.of(selection));
	}

	public List<T> getCheckedElements() {
		return checkedElements;
	}

	public void setCheckedElements(List<T> elements) {
		List<T> old = new ArrayList<>(checkedElements);
		List<T> copy = new ArrayList<>(elements);
		checkedElements.clear();
		checkedElements.addAll(copy);
		updateWidgets();
		propertyChanged("checkedElements", old, checkedElements);
	}

	/** Shows the selections in the control. */
	protected abstract void updateWidgetSelection();

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public void setNumLines(int numLines) {
		this.numLines = numLines;
	}

	public void setHeaderVisible(boolean headerVisible) {
		this.headerVisible = headerVisible;
	}

	public void addColumn(String title, int width) {
		columns.add(new Column(title, width));
	}

	@Override
	protected boolean grabVerticalSpace() {
		return true;
	}
}
