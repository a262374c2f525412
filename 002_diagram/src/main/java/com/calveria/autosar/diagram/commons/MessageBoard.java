/*
 * Shows a text message in a small tool shell laid over an editing context's control, then fades it
 * out and disposes it. showMessage creates the shell at once but builds, sizes and shows the label
 * later through asyncExec on the current display. A repeating 100 ms timer then lowers the shell's
 * alpha until it reaches zero.
 */
package com.calveria.autosar.diagram.commons;

import com.calveria.swt.diagrams.EditingContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a message in a small shell over a control, fading it out before disposing it.
 */
public class MessageBoard {
	
	public static int TOP = 1;
	public static int BOTTOM = 2;
	
	/**
	 * Single shared instance, created when the class loads and returned by getInstance.
	 */
	private static MessageBoard instance = new MessageBoard();
	public static MessageBoard getInstance() {
		return instance;
	}
	
	
	private FontData font = new FontData("Times New Roman",12,SWT.NORMAL);
	private RGB backgroundColor = new RGB(128,128,128);
	private RGB errorColor = new RGB(255,0,0);
	private RGB warningColor = new RGB(255,255,128);
	private RGB infoColor = new RGB(0,0,0);
	
	public void showMessage(final EditingContext context, final String message, int type, int position) {
		final Control control = context.getControl();
		final Shell shell = new Shell(control.getShell(), SWT.ON_TOP | SWT.TOOL);
		Display.getCurrent().asyncExec(
			new Runnable(){
				public void run() {
					Label messageLabel = new Label(shell, SWT.WRAP);
					shell.setBackground(context.getResources().getColor(backgroundColor));
					messageLabel.setBackground(context.getResources().getColor(backgroundColor));
					messageLabel.setAlignment(SWT.CENTER);
					messageLabel.setFont(context.getResources().getFont(font));
					messageLabel.setForeground(context.getResources().getColor(errorColor));
					messageLabel.setText(message);
					// Leaves 20 pixels free on each side of the control; the height comes from
					// wrapping the text at this width, plus 2.
					int width = control.getBounds().width - 40;
					Point p = messageLabel.computeSize(width, -1);
					// The shell is top-level, so the offset inside the control is converted to
					// screen coordinates.
					Point position = control.toDisplay(20, 10);
					shell.setBounds(position.x, position.y, width, p.y + 2);
					messageLabel.setLocation(0,0);
					messageLabel.setSize(width, p.y + 2);
					shell.setVisible(true);
					// A one-element array lets the timer's inner class change the count; from a
					// starting alpha of 255 it steps 245, 235, ..., 5, and the 26th tick disposes
					// the shell.
					final int[] alpha = { shell.getAlpha() };
					shell.getDisplay().timerExec(100, new Runnable() {
						public void run() {
							// Stops the timer chain if the shell was already disposed.
							if (shell.isDisposed()) {
								return;
							}
							alpha[0] -= 10;
							if (alpha[0] > 0) {
								shell.setAlpha(alpha[0]);
								// Schedules this same runnable again for the next fade step.
								shell.getDisplay().timerExec(100, this);
							} else {
								shell.dispose();
							}
						}
					});
				}
			}
		);
	};
}
