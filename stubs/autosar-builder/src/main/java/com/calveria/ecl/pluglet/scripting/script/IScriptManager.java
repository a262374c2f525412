/* Stand-in for the host product's (AUTOSAR Builder) pluglet scripting: the registry of loaded scripts. */
package com.calveria.ecl.pluglet.scripting.script;

import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.context.ScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScriptProvider;

import java.util.List;

public interface IScriptManager {
	/** Every loaded script with its script project. */
	List<ScriptContext<?>> getScriptContexts();

	/** The contexts of the loaded action scripts, initialized (category and label set). */
	List<ActionScriptContext> getActionScriptContexts();

	List<IActionScriptProvider> getActionScriptProviders();
}
