/* Stand-in for the host product's (AUTOSAR Builder) pluglet scripting: a script giving a list of action scripts for a context. */
package com.calveria.ecl.pluglet.scripting.iscript;

import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;

import java.util.List;

public interface IActionScriptProvider extends IScript {
	List<IActionScript> getActionScripts(ActionScriptContext sc);
}
