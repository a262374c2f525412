/*
 * A check box field for the port interface view that writes the button's checked state into the
 * field value each time the user toggles it. Widget creation lays out the button first, then adds
 * the tooltip, the tool bar and the pop-up menu of the base field.
 */
package com.calveria.autosar.diagram.swcomponent30.editors;

import com.calveria.eclipse.dialogs.CheckBoxField;
import com.calveria.eclipse.dialogs.IFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Check box field of the port interface view, whose value follows the button selection.
 * 
 */
class PortInterfaceCheckBoxField extends CheckBoxField {

	final PortInterfaceViewControl owner;
	
	PortInterfaceCheckBoxField(PortInterfaceViewControl owner, String label, boolean autoComputedValue) {
		super(label, autoComputedValue);
		this.owner = owner;
	}

	public void createWidgets(Composite parent, IFactory factory) {
		buttonWidget = factory.createButton(parent, label, SWT.CHECK);
		// The button spans one grid column when a tool bar follows it, which leaves room for the
		// tool bar, and all four columns otherwise.
		buttonWidget.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, hasToolBar() ? 1 : 4, 1));
		buttonWidget.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection, such as Enter, is handled exactly like a click.
				widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				setValue(buttonWidget.getSelection());
			}
		});
		hookTooltip(buttonWidget);
		createToolBar(parent, factory);
		createPopUpMenu(buttonWidget);
	}
	
}
