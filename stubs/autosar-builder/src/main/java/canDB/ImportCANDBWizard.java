/* Stand-in for the maker's CAN DB (DBC) import wizard script (not to be had): registered as the script project "CanDBImport30";
 * it imports nothing, as if cancelled. */
package canDB;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import com.calveria.ecl.pluglet.scripting.iscript.IScript;
import org.eclipse.jface.window.Window;

public class ImportCANDBWizard implements IScript {
	public ImportCANDBWizard() {
	}

	public ImportCANDBWizard(ARPackage target) {
	}

	public int start() {
		return Window.CANCEL;
	}
}
