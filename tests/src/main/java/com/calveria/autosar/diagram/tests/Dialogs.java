package com.calveria.autosar.diagram.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/** Dialogs as a user answers them: a dialog that a job opens is handed to a callback once it shows. */
public final class Dialogs {

	private Dialogs() {
	}

	/** Calls back with the next dialog shell that shows (call it before the action that opens the dialog). */
	public static void whenDialog(Consumer<Shell> then) {
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && shell.getData() instanceof Dialog) {
						then.accept(shell);
						return;
					}
				display.timerExec(100, this);
			}
		});
	}

	public static Button button(Shell shell, String label) {
		return (Button) controls(shell).stream().filter(c -> c instanceof Button b && label.equals(b.getText())).findFirst()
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

	/** The control and all controls under it. */
	public static List<Control> controls(Control control) {
		List<Control> result = new ArrayList<>(List.of(control));
		if (control instanceof Composite c)
			for (Control child : c.getChildren())
				result.addAll(controls(child));
		return result;
	}
}
