/* Stand-in for the host product's (AUTOSAR Builder) pluglet scripting: finds the scripts applying to a selection and runs them. */
package com.calveria.ecl.pluglet.scripting.script.impl;

import com.calveria.commons.treeviewer.DelegateItemProvider;
import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.context.ScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.Action;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScriptProvider;
import com.calveria.ecl.pluglet.scripting.iscript.IScript;
import com.calveria.emf.extras.treeviewer.ContextItemProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

public class ScriptRunner {
	private static final ScriptRunner INSTANCE = new ScriptRunner();

	/** A menu entry running one script on one selection. */
	public static class ScriptAction extends org.eclipse.jface.action.Action {
		private final String category;
		private final Runnable runnable;

		ScriptAction(String category, String label, Runnable runnable) {
			super(label);
			this.category = category;
			this.runnable = runnable;
		}

		public String getCategory() {
			return category;
		}

		@Override
		public void run() {
			runnable.run();
		}
	}

	public static ScriptRunner getInstance() {
		return INSTANCE;
	}

	/** The action scripts a provider offers for the context. */
	public List<IActionScript> getActions(IActionScriptProvider provider, ActionScriptContext sc) {
		return provider.getActionScripts(sc);
	}

	/** The entries of every loaded script applying to the selection (explorer items or plain objects). */
	public List<ScriptAction> getActions(IStructuredSelection selection) {
		List<ScriptAction> result = new ArrayList<>();
		Object first = fill(new ActionScriptContext(), selection).getSelection();
		for (ScriptContext<?> sc : ScriptManager.getInstance().getScriptContexts()) {
			if (sc.getScript() instanceof IActionScriptProvider) {
				for (IActionScript script : getActions((IActionScriptProvider) sc.getScript(), fill(new ActionScriptContext(), selection))) {
					ActionScriptContext asc = new ActionScriptContext(script, sc.getScriptProject());
					script.initialize(asc);
					addIfActivable(result, asc, selection);
				}
			} else if (sc instanceof ActionScriptContext) {
				addIfActivable(result, (ActionScriptContext) sc, selection);
			} else if (first != null) {
				IScript script = sc.getScript();
				for (Method m : script.getClass().getMethods()) {
					Action a = m.getAnnotation(Action.class);
					if (a != null && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(first)) {
						result.add(new ScriptAction(a.category(), a.label(), () -> invoke(m, script, first)));
					}
				}
			}
		}
		return result;
	}

	/** Runs the entry labelled so among those applying to the selection; false when there is none. */
	public boolean run(String label, IStructuredSelection selection) {
		for (ScriptAction a : getActions(selection)) {
			if (a.getText().equals(label)) {
				a.run();
				return true;
			}
		}
		return false;
	}

	private void addIfActivable(List<ScriptAction> result, ActionScriptContext sc, IStructuredSelection selection) {
		IActionScript script = sc.getScript();
		if (script.isActivable(fill(sc, selection))) {
			result.add(new ScriptAction(sc.getCategory(), sc.getLabel(), () -> {
				if (script.isActivable(fill(sc, selection))) {
					script.run(sc);
					script.release(sc);
				}
			}));
		}
	}

	/** Sets the context's selection from explorer items: an item's model object, or none for a project-level category. */
	private static ActionScriptContext fill(ActionScriptContext sc, IStructuredSelection selection) {
		List<Object> elements = new ArrayList<>();
		for (Object o : selection.toList()) {
			elements.add(o instanceof ContextItemProvider ? ((ContextItemProvider) o).getValue()
					: o instanceof DelegateItemProvider ? ((DelegateItemProvider) o).getWrapped() : o);
		}
		Object first = selection.getFirstElement();
		boolean category = first instanceof DelegateItemProvider && !(first instanceof ContextItemProvider)
				&& ((DelegateItemProvider) first).isCategory();
		sc.setRawSelection(selection);
		sc.setSelectedElements(elements.toArray());
		sc.setSelection(elements.isEmpty() || category ? null : elements.get(0));
		sc.setSelectionText(first instanceof DelegateItemProvider ? ((DelegateItemProvider) first).getText() : null);
		return sc;
	}

	private static void invoke(Method m, Object script, Object arg) {
		try {
			m.invoke(script, arg);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
