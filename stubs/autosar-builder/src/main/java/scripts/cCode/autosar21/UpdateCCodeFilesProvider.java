/* Stand-in for the maker's C code generator scripts for AUTOSAR 2.1 (not to be had): gives the script to update the selected element's C file. */
package scripts.cCode.autosar21;

import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScriptProvider;
import java.util.List;

public class UpdateCCodeFilesProvider implements IActionScriptProvider {
	@Override
	public List<IActionScript> getActionScripts(ActionScriptContext sc) {
		return List.of(new UpdateCCodeFile());
	}
}
