package com.calveria.autosar.diagram.tests.composition30;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/** Answers the dialogs a user action opens as a user would: first choice of empty combos, all rows of tables, the text in empty texts, OK. */
final class Dialogs {
	private Dialogs() {
	}

	/** Runs the action; each dialog it opens gets the text (if not null) in its empty text fields, then OK. Answers the dialogs' titles. */
	static List<String> answer(String text, Runnable action) {
		Display display = Display.getCurrent();
		List<Shell> answered = new ArrayList<>();
		List<String> titles = new ArrayList<>();
		boolean[] running = { true };
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells())
				if (shell.isVisible() && shell.getData() instanceof Window && !answered.contains(shell)) {
					answered.add(shell);
					titles.add(shell.getText() + ": " + messages(shell, new StringBuilder()));
					fill(shell, text);
					Button ok = shell.getDefaultButton();
					if (ok != null)
						ok.notifyListeners(SWT.Selection, null);
					if (!shell.isDisposed())
						shell.close();
				}
			if (running[0])
				display.timerExec(100, poll[0]);
		};
		display.timerExec(100, poll[0]);
		try {
			action.run();
		} finally {
			running[0] = false;
		}
		return titles;
	}

	private static void fill(Composite composite, String text) {
		for (Control c : composite.getChildren()) {
			if (c instanceof Combo combo && combo.getSelectionIndex() < 0 && combo.getItemCount() > 0) {
				combo.select(0);
				combo.notifyListeners(SWT.Selection, null);
			} else if (c instanceof Table table && table.getSelectionCount() == 0) {
				table.selectAll();
				table.notifyListeners(SWT.Selection, null);
			} else if (c instanceof Text t && text != null && t.getText().isEmpty() && t.getEditable()) {
				t.setText(text);
				t.notifyListeners(SWT.Modify, null);
			} else if (c instanceof Composite sub) {
				fill(sub, text);
			}
		}
	}

	private static StringBuilder messages(Composite composite, StringBuilder out) {
		for (Control c : composite.getChildren())
			if (c instanceof org.eclipse.swt.widgets.Label l)
				out.append(l.getText()).append(' ');
			else if (c instanceof Composite sub)
				messages(sub, out);
		return out;
	}
}
