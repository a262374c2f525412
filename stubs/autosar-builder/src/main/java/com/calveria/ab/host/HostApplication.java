/* Stand-in for the host product (AUTOSAR Builder): the application. Opens the folder given as first argument as a workspace
 * project (files read and saved in place) and runs the workbench. */
package com.calveria.ab.host;

import java.io.File;

import org.artop.aal.workspace.natures.AutosarNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

public class HostApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		for (String arg : (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS)) {
			if (!arg.startsWith("-")) {
				openProject(new File(arg));
				break;
			}
		}
		Display display = PlatformUI.createDisplay();
		try {
			return runWorkbench(display, null);
		} finally {
			display.dispose();
			// the launcher leaves the framework running once the application ends: stop it, so that the process ends
			Thread stopper = new Thread(() -> {
				try {
					FrameworkUtil.getBundle(HostApplication.class).getBundleContext().getBundle(0).stop();
				} catch (BundleException e) {
					e.printStackTrace();
				}
			});
			stopper.start();
		}
	}

	/** Opens (creating it when needed) the workspace project located at the folder and named after it. */
	public static IProject openProject(File folder) throws CoreException {
		File dir = folder.getAbsoluteFile();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(dir.getName());
		if (!project.exists()) {
			IProjectDescription description = workspace.newProjectDescription(project.getName());
			description.setLocation(new Path(dir.getPath()));
			description.setNatureIds(new String[] { AutosarNature.ID });
			project.create(description, null);
		}
		project.open(null);
		return project;
	}

	/** Runs the workbench until it closes; afterStartup (if any) runs in the UI thread once the workbench is up. */
	public static int runWorkbench(Display display, Runnable afterStartup) {
		int code = PlatformUI.createAndRunWorkbench(display, new HostWorkbenchAdvisor(afterStartup));
		return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
	}

	@Override
	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
