/* Stand-in for the host product's (AUTOSAR Builder) pluglet scripting: a script deciding itself when it applies. */
package com.calveria.ecl.pluglet.scripting.iscript;

import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;

public interface IActionScript extends IScript {
	void initialize(ActionScriptContext sc);

	boolean isActivable(ActionScriptContext sc);

	boolean run(ActionScriptContext sc);

	void release(ActionScriptContext sc);
}
