/* Stand-in for the maker's Excel edition scripts (Excel not to be had): editing runnables in Excel tells the user that no spreadsheet program is here. */
package scripts.excel;

import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ExcelRunnableEditor30 {
	public void setRunnableList(List<RunnableEntity> runnables) {
	}

	public void editRunnables() {
		MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Edit with Excel", "No spreadsheet program is available here: the runnables are not edited.");
	}
}
