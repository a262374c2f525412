/* Stand-in for the host product's dialog toolkit: creates the SWT controls of the fields. */
package com.calveria.eclipse.dialogs;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

public interface IFactory {
	/** Columns of the standard layout: label, control (spanned), tool bar. */
	int COLUMNS = 4;

	Composite createComposite(Composite parent, int style);

	Layout createStandardLayout();

	Button createButton(Composite parent, String text, int style);

	Label createLabel(Composite parent, String text, int style);

	class Standard implements IFactory {
		public Composite createComposite(Composite parent, int style) {
			return new Composite(parent, style);
		}

		public Layout createStandardLayout() {
			return new GridLayout(COLUMNS, false);
		}

		public Button createButton(Composite parent, String text, int style) {
			Button b = new Button(parent, style);
			if (text != null)
				b.setText(text);
			return b;
		}

		public Label createLabel(Composite parent, String text, int style) {
			Label l = new Label(parent, style);
			if (text != null)
				l.setText(text);
			return l;
		}
	}
}
