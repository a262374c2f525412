/* Stand-in for the maker's C code generator scripts for AUTOSAR 3.x (not to be had): links an element's C file (see CCodeScript). */
package scripts.cCode.autosar3x;

import scripts.cCode.CCodeScript;

public class LinkCCodeFile extends CCodeScript {
	public LinkCCodeFile() {
		super(Kind.LINK, CreateCCodeFile::functions);
	}
}
