package com.calveria.autosar.diagram.tests;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;

/** Helpers of the tests: lets the UI thread work while a test waits for what the workbench does. */
public final class Workbench {

	private Workbench() {
	}

	/** Processes UI events until the condition holds or the timeout passes; answers the condition. */
	public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				display.timerExec(20, () -> {});
			display.sleep();
		}
		return condition.getAsBoolean();
	}
}
