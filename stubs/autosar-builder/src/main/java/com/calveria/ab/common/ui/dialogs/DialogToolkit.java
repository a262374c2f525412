/* Stand-in for AUTOSAR Builder's dialog toolkit: messages, questions and field dialogs (plain SWT/JFace). */
package com.calveria.ab.common.ui.dialogs;

import com.calveria.eclipse.dialogs.CustomDialog;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.ListField;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class DialogToolkit {
	protected Shell shell() {
		return Display.getDefault().getActiveShell();
	}

	/** Text of an object: its short name for AUTOSAR elements. */
	public String print(Object o) {
		if (o instanceof EObject e) {
			EStructuralFeature f = e.eClass().getEStructuralFeature("shortName");
			if (f != null)
				return String.valueOf(e.eGet(f));
		}
		return String.valueOf(o);
	}

	public void info(String message) {
		MessageDialog.openInformation(shell(), "AutosarBuilder", message);
	}

	public void error(String message) {
		MessageDialog.openError(shell(), "AutosarBuilder", message);
	}

	public boolean confirm(String message) {
		return MessageDialog.openConfirm(shell(), "AutosarBuilder", message);
	}

	/** Asks the question with one button per answer; the chosen answer, null when closed. */
	public String question(String message, String defaultAnswer, String[] answers) {
		int def = Math.max(0, java.util.Arrays.asList(answers).indexOf(defaultAnswer));
		int i = new MessageDialog(shell(), "AutosarBuilder", null, message, MessageDialog.QUESTION, def, answers).open();
		return i >= 0 && i < answers.length ? answers[i] : null;
	}

	/** Opens the fields in a dialog; throws OperationCanceledException when cancelled. */
	public void openDialog(int kind, String title, IField[] fields) {
		if (new CustomDialog(shell(), "AutosarBuilder", title, null, fields).open() != Window.OK)
			throw new OperationCanceledException();
	}

	/** Lets the user pick several of the elements; none when cancelled. */
	public List<Object> inputfrommlistp(List<?> elements, String title, ILabelProvider labels) {
		ListField<Object> list = new ListField<>(null, new ArrayList<>(elements)) {
			@Override
			public String getText(Object element) {
				return labels.getText(element);
			}
		};
		list.setMultiple(true);
		if (new CustomDialog(shell(), "AutosarBuilder", title, null, new IField[] { list }).open() != Window.OK)
			return new ArrayList<>();
		return list.getSelections();
	}
}
