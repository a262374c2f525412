package com.calveria.autosar.diagram.tests;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/** Dialogs as a user answers them: a dialog that a job opens is handed to a callback once it shows. */
public final class Dialogs {

	/** Calls of answer and whenDialog so far: a dialog showing belongs to the latest (an earlier answer leaves it alone). */
	private static int calls;

	private Dialogs() {
	}

	/** Calls back with the next dialog shell that shows, other than the shells besides (a dialog opened over them; call it before
	 * the action that opens the dialog); a later call of this class's methods takes over. */
	public static void whenDialog(Consumer<Shell> then, Shell... besides) {
		int call = ++calls;
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			public void run() {
				if (calls != call)
					return;
				for (Shell shell : display.getShells())
					if (shell.isVisible() && shell.getData() instanceof Dialog && !List.of(besides).contains(shell)) {
						then.accept(shell);
						return;
					}
				display.timerExec(100, this);
			}
		});
	}

	/** Answers the next dialog: fill sets its controls and names the button to press. */
	public static void answer(Function<Shell, String> fill) {
		whenDialog(shell -> press(shell, fill.apply(shell)));
	}

	/** Answers the next dialog as a user does: the texts into its text fields in order (null keeps one), then OK. */
	public static void ok(String... texts) {
		answer(shell -> {
			type(shell, texts);
			return "OK";
		});
	}

	/** Types the texts into the shell's text fields in order (null keeps one) and picks the first choice of its combos without one. */
	public static void type(Shell shell, String... texts) {
		int i = 0;
		for (Control c : controls(shell))
			if (c instanceof Text t && i < texts.length && texts[i++] != null)
				t.setText(texts[i - 1]);
			else if (c instanceof Combo combo && combo.getSelectionIndex() < 0 && combo.getItemCount() > 0) {
				combo.select(0);
				combo.notifyListeners(SWT.Selection, new Event());
			}
	}

	/** Runs the action; each dialog it opens is answered as a user would: the text (if not null) in its empty texts, the first item
	 * of empty combos, all rows of tables, then its default button. */
	public static void answer(String text, Runnable action) {
		answer(text, false, action);
	}

	/** As answer(text, action); with overwrite the text also replaces the names a dialog proposes (non-numeric texts), as a user
	 * typing over them. */
	public static void answer(String text, boolean overwrite, Runnable action) {
		int call = ++calls;
		Display display = Display.getCurrent();
		Set<Shell> answered = new HashSet<>();
		boolean[] running = { true };
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (calls == call && shell.isVisible() && shell.getData() instanceof Window && answered.add(shell)) {
						controls(shell).forEach(c -> fill(c, text, overwrite));
						if (shell.getDefaultButton() != null)
							shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						if (!shell.isDisposed())
							shell.close();
					}
				if (running[0])
					display.timerExec(100, this);
			}
		});
		try {
			action.run();
		} finally {
			running[0] = false;
		}
	}

	private static void fill(Control c, String text, boolean overwrite) {
		if (c instanceof Combo combo && combo.getSelectionIndex() < 0 && combo.getItemCount() > 0) {
			combo.select(0);
			combo.notifyListeners(SWT.Selection, new Event());
		} else if (c instanceof Table table && table.getSelectionCount() == 0) {
			table.selectAll();
			table.notifyListeners(SWT.Selection, new Event());
		} else if (c instanceof Text t && text != null && (overwrite ? !t.getText().matches("[0-9]+") : t.getText().isEmpty()) && t.getEditable()) {
			t.setText(text);
			t.notifyListeners(SWT.Modify, new Event());
		}
	}

	/** Selects and checks the rows of the shell's tables whose text is one of the rows given (only those), as a user clicking them. */
	public static void pick(Shell shell, String... rows) {
		List<String> picked = List.of(rows);
		for (Control c : controls(shell))
			if (c instanceof Table table) {
				table.deselectAll();
				for (TableItem item : table.getItems()) {
					item.setChecked(picked.contains(item.getText()));
					if (picked.contains(item.getText()))
						table.select(table.indexOf(item));
				}
				Event e = new Event();
				e.detail = table.getStyle() & SWT.CHECK;
				table.notifyListeners(SWT.Selection, e);
			}
	}

	/** Sets an element property on a diagram preference page as a user does: opens the page, picks the element in its list, types
	 * the value in the text after the label, presses OK. Answers whether the page showed a preview of the element. */
	public static boolean setElementProperty(String pageId, String element, String label, String value) {
		List<Control> all = controls(preferences(pageId));
		org.eclipse.swt.widgets.List elements = (org.eclipse.swt.widgets.List) all.stream().filter(c -> c instanceof org.eclipse.swt.widgets.List)
				.findFirst().orElseThrow();
		elements.setSelection(elements.indexOf(element));
		elements.notifyListeners(SWT.Selection, new Event());
		boolean preview = all.stream().anyMatch(c -> c instanceof Label l && l.getText().startsWith("Preview"));
		Control text = all.stream().filter(c -> c instanceof Label l && l.getText().equals(label)).findFirst().orElseThrow();
		((Text) all.get(all.indexOf(text) + 1)).setText(value);
		all.stream().filter(c -> c instanceof Button b && (b.getText().equals("Apply and Close") || b.getText().equals("OK"))).findFirst()
				.orElseThrow().notifyListeners(SWT.Selection, new Event());
		activateWorkbench();
		return preview;
	}

	/** Opens the preference page as Window > Preferences does, without blocking; answers the dialog's shell. */
	public static Shell preferences(String pageId) {
		calls++; // no earlier answering call may take this dialog
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, pageId, new String[] { pageId }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog.getShell();
	}

	/** Clicks the check box (or radio or push button) with the label, as a user does. */
	public static void check(Shell shell, String label) {
		click(button(shell, label));
	}

	public static void click(Button button) {
		button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Clicks the entry of the control's context menu, as a right click and a click on the entry do; false when none is so labelled and enabled. */
	public static boolean menu(Control control, String label) {
		Menu menu = control.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (label.equals(item.getText()) && item.isEnabled()) {
				item.notifyListeners(SWT.Selection, new Event());
				return true;
			}
		return false;
	}

	public static Button button(Shell shell, String label) {
		return (Button) controls(shell).stream().filter(c -> c instanceof Button b && label.equals(b.getText().replace("&", ""))).findFirst()
				.orElseThrow(() -> new AssertionError("no button " + label));
	}

	/** Presses the button and gives the focus back to the workbench window, as the window manager does. */
	public static void press(Shell shell, String label) {
		button(shell, label).notifyListeners(SWT.Selection, new Event());
		activateWorkbench();
	}

	/** Activates the workbench window (under Xvfb no window manager does it once a dialog closes). */
	public static void activateWorkbench() {
		Shell main = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
		main.forceActive();
		Workbench.waitUntil(() -> main.getDisplay().getActiveShell() == main, 2000);
	}

	/** The controls of that type under the control (itself included). */
	public static <T extends Control> List<T> all(Control control, Class<T> type) {
		return controls(control).stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	/** The non-empty texts of the shell's labels (a message dialog's message), one a line. */
	public static String message(Shell shell) {
		return all(shell, Label.class).stream().map(Label::getText).filter(t -> !t.isEmpty()).collect(Collectors.joining("\n"));
	}

	/** The control and all controls under it. */
	public static List<Control> controls(Control control) {
		List<Control> result = new ArrayList<>(List.of(control));
		if (control instanceof Composite c)
			for (Control child : c.getChildren())
				result.addAll(controls(child));
		return result;
	}
}
