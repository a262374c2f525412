/* Stand-in for the host product's (AUTOSAR Builder) pluglet scripting: a script whose @Action methods take the selected object. */
package com.calveria.ecl.pluglet.scripting.iscript;

public interface IScript {
}
