/* Stand-in for the maker's C code generator scripts for AUTOSAR 3.x (not to be had): updates an element's C file (see CCodeScript). */
package scripts.cCode.autosar3x;

import scripts.cCode.CCodeScript;

public class UpdateCCodeFile extends CCodeScript {
	public UpdateCCodeFile() {
		super(Kind.UPDATE, CreateCCodeFile::functions);
	}
}
