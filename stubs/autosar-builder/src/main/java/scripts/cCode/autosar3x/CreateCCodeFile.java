/* Stand-in for the maker's C code generator scripts for AUTOSAR 3.x (not to be had): creates a runnable's or an atomic component
 * type's C file (see CCodeScript). */
package scripts.cCode.autosar3x;

import autosar3x.swcomponent.components.AtomicSoftwareComponentType;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import java.util.ArrayList;
import java.util.List;
import scripts.cCode.CCodeScript;
import util.EditionScriptsUtil30;

public class CreateCCodeFile extends CCodeScript {
	public CreateCCodeFile() {
		super(Kind.CREATE, CreateCCodeFile::functions);
	}

	/** The C functions (symbol, else short name) of a runnable, or of the runnables of an atomic component type's internal behaviour. */
	static List<String> functions(Object element) {
		List<RunnableEntity> runnables = new ArrayList<>();
		if (element instanceof RunnableEntity r) {
			runnables.add(r);
		} else if (element instanceof AtomicSoftwareComponentType swc) {
			InternalBehavior behavior = EditionScriptsUtil30.findInternalBehaviorOfAtomic(swc);
			if (behavior != null) {
				runnables.addAll(behavior.getRunnables());
			}
		} else {
			return null;
		}
		List<String> functions = new ArrayList<>();
		for (RunnableEntity r : runnables) {
			functions.add(r.getSymbol() != null ? r.getSymbol() : r.getShortName());
		}
		return functions;
	}
}
