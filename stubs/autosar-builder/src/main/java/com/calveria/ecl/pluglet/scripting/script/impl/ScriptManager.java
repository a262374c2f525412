/* Stand-in for the host product's (AUTOSAR Builder) pluglet scripting: loads the scripts registered on the extension point
 * com.calveria.ab.scripts (<script project="..." class="..."/>), instantiated from the contributing bundle. */
package com.calveria.ecl.pluglet.scripting.script.impl;

import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.context.ScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScriptProvider;
import com.calveria.ecl.pluglet.scripting.iscript.IScript;
import com.calveria.ecl.pluglet.scripting.script.IScriptManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

public class ScriptManager implements IScriptManager {
	private static ScriptManager instance;
	private final List<ScriptContext<?>> contexts = new ArrayList<>();

	public static synchronized ScriptManager getInstance() {
		if (instance == null) {
			instance = new ScriptManager();
		}
		return instance;
	}

	private ScriptManager() {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("com.calveria.ab.scripts")) {
			try {
				IScript script = (IScript) e.createExecutableExtension("class");
				String project = e.getAttribute("project");
				if (script instanceof IActionScript) {
					ActionScriptContext sc = new ActionScriptContext((IActionScript) script, project);
					((IActionScript) script).initialize(sc);
					contexts.add(sc);
				} else {
					contexts.add(new ScriptContext<>(script, project));
				}
			} catch (CoreException | ClassCastException ex) {
				ILog.get().error("Cannot load script " + e.getAttribute("class"), ex);
			}
		}
	}

	@Override
	public List<ScriptContext<?>> getScriptContexts() {
		return contexts;
	}

	@Override
	public List<ActionScriptContext> getActionScriptContexts() {
		List<ActionScriptContext> result = new ArrayList<>();
		for (ScriptContext<?> sc : contexts) {
			if (sc instanceof ActionScriptContext) {
				result.add((ActionScriptContext) sc);
			}
		}
		return result;
	}

	@Override
	public List<IActionScriptProvider> getActionScriptProviders() {
		List<IActionScriptProvider> result = new ArrayList<>();
		for (ScriptContext<?> sc : contexts) {
			if (sc.getScript() instanceof IActionScriptProvider) {
				result.add((IActionScriptProvider) sc.getScript());
			}
		}
		return result;
	}
}
