/* Stand-in for the host product's (AUTOSAR Builder) pluglet scripting: what an action script sees of the selection, and its menu entry. */
package com.calveria.ecl.pluglet.scripting.context;

import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;

import org.eclipse.jface.viewers.IStructuredSelection;

public class ActionScriptContext extends ScriptContext<IActionScript> {
	private Object selection;
	private IStructuredSelection rawSelection;
	private String selectionText;
	private Object[] selectedElements = {};
	private String category;
	private String label;

	public ActionScriptContext() {
	}

	public ActionScriptContext(IActionScript script, String scriptProject) {
		super(script, scriptProject);
	}

	/** The selected model object (or resource); null for an item standing for no single object, e.g. a category. */
	public Object getSelection() {
		return selection;
	}

	public void setSelection(Object selection) {
		this.selection = selection;
	}

	public boolean selectionMatches(Class<?> type) {
		return type.isInstance(selection);
	}

	/** The explorer's selection as is (tree items). */
	public IStructuredSelection getRawSelection() {
		return rawSelection;
	}

	public void setRawSelection(IStructuredSelection rawSelection) {
		this.rawSelection = rawSelection;
	}

	/** The label of the selected item. */
	public String getSelectionText() {
		return selectionText;
	}

	public void setSelectionText(String selectionText) {
		this.selectionText = selectionText;
	}

	/** The objects (models, resources) behind the selected items. */
	public Object[] getSelectedElements() {
		return selectedElements;
	}

	public void setSelectedElements(Object[] selectedElements) {
		this.selectedElements = selectedElements;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
