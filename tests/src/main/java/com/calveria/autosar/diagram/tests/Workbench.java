package com.calveria.autosar.diagram.tests;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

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

	/** Processes UI events until the supplier gives something (or the timeout passes); answers it. */
	public static <T> T found(Supplier<T> supplier, long timeoutMillis) {
		Object[] found = new Object[1];
		waitUntil(() -> (found[0] = supplier.get()) != null, timeoutMillis);
		@SuppressWarnings("unchecked")
		T result = (T) found[0];
		return result;
	}
}
