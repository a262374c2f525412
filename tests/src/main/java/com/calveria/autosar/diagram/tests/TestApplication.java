package com.calveria.autosar.diagram.tests;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.calveria.ab.host.HostApplication;

/**
 * Starts the workbench through the host stand-in, runs every *Test class of this bundle in the UI thread
 * (methods annotated with JUnit's @Test, with @BeforeEach/@AfterEach), prints "N passed, N failed" and exits
 * non-zero when a test failed or none ran.
 */
public class TestApplication implements IApplication {

	private int passed, failed;

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		HostApplication.runWorkbench(display, () -> {
			try {
				runAll();
			} finally {
				PlatformUI.getWorkbench().close();
			}
		});
		System.out.println(passed + " passed, " + failed + " failed");
		System.out.flush();
		// the framework stays up once the workbench is closed: end the process with the tests' verdict
		System.exit(failed == 0 && passed > 0 ? 0 : 1);
		return EXIT_OK;
	}

	private void runAll() {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<String> names = new ArrayList<String>();
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			names.add(path.substring(1, path.length() - 6).replace('/', '.'));
		}
		Collections.sort(names);
		String only = System.getenv("TESTS"); // a regular expression on the class names, to run a part of the tests
		for (String name : names) {
			if (only != null && !name.matches(only))
				continue;
			try {
				run(bundle.loadClass(name));
			} catch (ClassNotFoundException e) {
				failed++;
				e.printStackTrace();
			}
		}
	}

	private void run(Class<?> testClass) {
		for (Method method : testClass.getMethods()) {
			if (!method.isAnnotationPresent(Test.class))
				continue;
			String name = testClass.getSimpleName() + "." + method.getName();
			try {
				Object test = testClass.getConstructor().newInstance();
				try {
					invokeAnnotated(test, BeforeEach.class);
					method.invoke(test);
				} finally {
					invokeAnnotated(test, AfterEach.class);
					closeDialogs();
				}
				passed++;
				System.out.println("PASS " + name);
			} catch (Throwable e) {
				failed++;
				System.out.println("FAIL " + name);
				(e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace(System.out);
			}
		}
	}

	/** Closes the dialogs a test left open, so that the next one starts with the workbench window alone. */
	private static void closeDialogs() {
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.getData() instanceof Window && shell != PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell())
				shell.close();
	}

	private static void invokeAnnotated(Object test, Class<? extends java.lang.annotation.Annotation> annotation) throws Exception {
		for (Method method : test.getClass().getMethods())
			if (method.isAnnotationPresent(annotation))
				method.invoke(test);
	}

	public void stop() {
	}
}
