/* Stand-in for the maker's Excel edition scripts (Excel not to be had): editing runnables in Excel changes nothing. */
package scripts.excel;

import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import java.util.List;

public class ExcelRunnableEditor30 {
	public void setRunnableList(List<RunnableEntity> runnables) {
	}

	public void editRunnables() {
	}
}
