/* Stand-in for the host product's dialog toolkit: a titled group of fields. */
package com.calveria.eclipse.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class SectionField extends CompositeField {
	public SectionField(String title, IField[] fields) {
		super(title, fields);
	}

	@Override
	protected Composite createContainer(Composite parent) {
		Group g = new Group(parent, SWT.NONE);
		if (label != null)
			g.setText(label);
		return g;
	}
}
