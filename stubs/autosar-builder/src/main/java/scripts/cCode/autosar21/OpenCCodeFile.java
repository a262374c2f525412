/* Stand-in for the maker's C code generator scripts for AUTOSAR 2.1 (not to be had): opens an element's C file (see CCodeScript). */
package scripts.cCode.autosar21;

import scripts.cCode.CCodeScript;

public class OpenCCodeFile extends CCodeScript {
	public OpenCCodeFile() {
		super(Kind.OPEN, CreateCCodeFile::functions);
	}
}
