/* Stand-in for the host product's (AUTOSAR Builder) pluglet scripting: a registered script with the script project it comes from. */
package com.calveria.ecl.pluglet.scripting.context;

import com.calveria.ecl.pluglet.scripting.iscript.IScript;

public class ScriptContext<T extends IScript> {
	private T script;
	private String scriptProject;

	public ScriptContext() {
	}

	public ScriptContext(T script, String scriptProject) {
		this.script = script;
		this.scriptProject = scriptProject;
	}

	public T getScript() {
		return script;
	}

	public void setScript(T script) {
		this.script = script;
	}

	public String getScriptProject() {
		return scriptProject;
	}
}
