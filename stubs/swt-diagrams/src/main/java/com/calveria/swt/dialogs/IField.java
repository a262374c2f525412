/* Stand-in for the maker's SWT diagram library (com.calveria.swt): a labelled input of a CustomDialog. */
package com.calveria.swt.dialogs;

import org.eclipse.swt.widgets.Composite;

public interface IField {
	/** Creates the field's controls in a two-column grid. */
	void createControl(Composite parent);

	/** Error message when the current value is not acceptable, else null. */
	String getErrorMessage();
}
