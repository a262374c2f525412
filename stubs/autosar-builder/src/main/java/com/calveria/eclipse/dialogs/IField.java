/* Stand-in for the host product's dialog toolkit (Calveria eclipse dialogs): a field of a dialog. */
package com.calveria.eclipse.dialogs;

import java.beans.PropertyChangeListener;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;

public interface IField {
	void createWidgets(Composite parent, IFactory factory);

	IMessageProvider validate();

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	void dispose();
}
