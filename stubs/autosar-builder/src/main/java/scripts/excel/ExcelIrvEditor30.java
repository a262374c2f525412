/* Stand-in for the maker's Excel edition scripts (Excel not to be had): editing inter-runnable variables in Excel tells the user that no spreadsheet program is here. */
package scripts.excel;

import autosar3x.swcomponent.components.AtomicSoftwareComponentType;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ExcelIrvEditor30 {
	public void setAtomicSwC(AtomicSoftwareComponentType swc) {
	}

	public void setInternalBehavior(InternalBehavior behavior) {
	}

	public void editIrvs(InternalBehavior behavior) {
		MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Edit with Excel", "No spreadsheet program is available here: the inter-runnable variables are not edited.");
	}
}
