/* Stand-in for the maker's C code generator scripts for AUTOSAR 2.1 (not to be had): creates a runnable's C file (see CCodeScript). */
package scripts.cCode.autosar21;

import autosar21.swcomponent.internalbehavior.RunnableEntity;
import java.util.List;
import scripts.cCode.CCodeScript;

public class CreateCCodeFile extends CCodeScript {
	public CreateCCodeFile() {
		super(Kind.CREATE, CreateCCodeFile::functions);
	}

	/** A runnable's C function: its symbol, else its short name. */
	static List<String> functions(Object element) {
		return element instanceof RunnableEntity r ? List.of(r.getSymbol() != null ? r.getSymbol() : r.getShortName()) : null;
	}
}
