/* Stand-in for the host product's dialog toolkit: a titled dialog showing fields, validating them and refreshing their actions on every change (it listens to them all through fieldList). */
package com.calveria.eclipse.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CustomDialog extends TitleAreaDialog implements PropertyChangeListener {
	private final String title;
	private final String header;
	private final String message;
	protected final IField[] fields;
	/** The fields as one field. */
	protected final CompositeField fieldList;
	private String[] buttonLabels;

	public CustomDialog(Shell shell, String title, String header, String message, IField[] fields) {
		super(shell != null ? shell : Display.getDefault().getActiveShell());
		this.title = title;
		this.header = header;
		this.message = message;
		this.fields = fields;
		fieldList = new CompositeField(fields);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title == null ? "" : title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		IFactory factory = new IFactory.Standard();
		Composite c = factory.createComposite(area, SWT.NONE);
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		c.setLayout(factory.createStandardLayout());
		for (IField f : fields)
			f.createWidgets(c, factory);
		fieldList.addPropertyChangeListener(this);
		setTitle(header);
		return area;
	}

	/** Buttons to show instead of OK and Cancel; open() answers the index of the one pressed. */
	public void setButtonLabels(String[] labels) {
		buttonLabels = labels;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (buttonLabels == null)
			super.createButtonsForButtonBar(parent);
		else
			for (int i = 0; i < buttonLabels.length; i++)
				createButton(parent, i, buttonLabels[i], i == 0);
		validate();
	}

	@Override
	protected void buttonPressed(int id) {
		setReturnCode(id);
		close();
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		validate();
		fieldList.refreshToolBar();
	}

	/** Shows the worst message of the fields; OK only when no error. */
	protected void validate() {
		IMessageProvider worst = fieldList.validate();
		if (worst == null)
			setMessage(message);
		else
			setMessage(worst.getMessage(), worst.getMessageType());
		if (getButton(IDialogConstants.OK_ID) != null)
			getButton(IDialogConstants.OK_ID).setEnabled(worst == null || worst.getMessageType() != IMessageProvider.ERROR);
	}
}
