/* Stand-in for the maker's CAN DB (DBC) export script (not to be had): registered as the script project "CanDBExport30";
 * it exports nothing. */
package export;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.system.fibex.fibex4can.cantopology.CanCluster;
import autosar3x.system.fibex.fibex4lin.lintopology.LinCluster;
import com.calveria.ecl.pluglet.scripting.iscript.IScript;

public class ExportCANDB implements IScript {
	public void exportToCANDB(ARPackage pack) {
	}

	public void exportToCANDB(CanCluster cluster) {
	}

	public void exportToCANDB(LinCluster cluster) {
	}
}
