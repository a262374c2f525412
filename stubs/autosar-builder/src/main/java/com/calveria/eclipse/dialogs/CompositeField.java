/* Stand-in for the host product's dialog toolkit: a group of fields laid out together. */
package com.calveria.eclipse.dialogs;

import java.beans.PropertyChangeListener;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CompositeField extends Field {
	protected final IField[] fields;

	public CompositeField(IField[] fields) {
		this(null, fields);
	}

	protected CompositeField(String label, IField[] fields) {
		super(label);
		this.fields = fields;
	}

	/** The composite the fields are created in. */
	protected Composite createContainer(Composite parent) {
		return new Composite(parent, SWT.NONE);
	}

	public void createWidgets(Composite parent, IFactory factory) {
		Composite c = place(createContainer(parent), IFactory.COLUMNS, true);
		c.setLayout(factory.createStandardLayout());
		for (IField f : fields)
			f.createWidgets(c, factory);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		super.addPropertyChangeListener(listener);
		for (IField f : fields)
			f.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		super.removePropertyChangeListener(listener);
		for (IField f : fields)
			f.removePropertyChangeListener(listener);
	}

	/** Refreshes the actions' state of all the fields. */
	@Override
	public void refreshToolBar() {
		super.refreshToolBar();
		for (IField f : fields)
			if (f instanceof Field field)
				field.refreshToolBar();
	}

	@Override
	public IMessageProvider validate() {
		IMessageProvider worst = null;
		for (IField f : fields) {
			IMessageProvider m = f.validate();
			if (m != null && (worst == null || m.getMessageType() > worst.getMessageType()))
				worst = m;
		}
		return worst;
	}

	@Override
	public void dispose() {
		for (IField f : fields)
			f.dispose();
		super.dispose();
	}
}
