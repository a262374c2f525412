/* Stand-in for the maker's Excel edition scripts (Excel not to be had): editing inter-runnable variables in Excel changes nothing. */
package scripts.excel;

import autosar3x.swcomponent.components.AtomicSoftwareComponentType;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;

public class ExcelIrvEditor30 {
	public void setAtomicSwC(AtomicSoftwareComponentType swc) {
	}

	public void setInternalBehavior(InternalBehavior behavior) {
	}

	public void editIrvs(InternalBehavior behavior) {
	}
}
