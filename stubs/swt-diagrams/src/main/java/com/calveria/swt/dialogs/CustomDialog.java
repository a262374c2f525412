/* Stand-in for the maker's SWT diagram library (com.calveria.swt): a dialog made of fields; OK (0) only when every
 * field accepts its value, cancel is 1. */
package com.calveria.swt.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CustomDialog extends TitleAreaDialog {
	private final String title, header, description;
	private final IField[] fields;

	public CustomDialog(Shell shell, String title, String header, String description, IField[] fields) {
		super(shell);
		this.title = title;
		this.header = header;
		this.description = description;
		this.fields = fields;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(header);
		setMessage(description);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (IField field : fields) {
			field.createControl(composite);
		}
		return area;
	}

	protected void okPressed() {
		for (IField field : fields) {
			if (field.getErrorMessage() != null) {
				setErrorMessage(field.getErrorMessage());
				return;
			}
		}
		super.okPressed();
	}
}
