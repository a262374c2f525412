package com.calveria.autosar.diagram.layout;

import com.calveria.eclipse.dialogs.CustomDialog;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.swt.diagrams.EditingContext;

import org.eclipse.swt.widgets.Shell;

/**
 * The Layout Manager dialog class.
 */
public class LayoutManagerDialog {
	
	private Shell shell;
	
	private LayoutField layoutField;

	/**
	 * LayoutManagerDialog.
	 * @param shell
	 * @param context
	 */
	public LayoutManagerDialog(Shell shell, EditingContext context) {
		
		this.shell = shell;
		layoutField = new LayoutField( context );
	}

	/**
	 * Method to open Layout Manager dialog.
	 * @return the opening result.
	 */
	public int open() {
		return new CustomDialog( shell, "Layout Manager", "Select layout", "Select how to position elements in diagram", new IField[] { layoutField } )
			.open();
	}
	
	/**
	 * Method to get the new layout index.
	 * @return the new layout index
	 */
	public int getNewLayoutIndex()
	{
		return this.layoutField.getNewLayoutIndex();
	}
}
