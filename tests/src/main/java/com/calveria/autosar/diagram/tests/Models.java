package com.calveria.autosar.diagram.tests;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;

import com.calveria.ab.host.ExplorerView;
import com.calveria.ab.host.HostApplication;

/** Test projects made of the model files under data/, opened as the host opens a models folder. */
public final class Models {

	public static final String SOFTWARE_EXPLORER = "com.calveria.ab.aat.project.ui.software.logical";
	public static final String SYSTEM_EXPLORER = "com.calveria.ab.aat.project.ui.system.logical";

	private Models() {
	}

	/** A new workspace project located in a new folder holding copies of the named data files (paths under data/). */
	public static IProject project(String... dataFiles) throws IOException, CoreException {
		Path dir = Files.createTempDirectory("models");
		for (String name : dataFiles) {
			try (InputStream in = FrameworkUtil.getBundle(Models.class).getEntry("data/" + name).openStream()) {
				Files.copy(in, dir.resolve(Path.of(name).getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return HostApplication.openProject(dir.toFile());
	}

	/** The model root (AUTOSAR object) of the project's file, loaded as the explorer with the given id shows it. */
	public static EObject root(String explorerId, IProject project, String fileName) throws PartInitException {
		ExplorerView view = (ExplorerView) explorer(explorerId);
		return view.resourcesOf(project, project.getFile(fileName)).get(0).getContents().get(0);
	}

	/** The element with the short name under the root, of either release. */
	@SuppressWarnings("unchecked")
	public static <T> T named(EObject root, String name) {
		for (TreeIterator<EObject> it = root.eAllContents(); it.hasNext();) {
			EObject o = it.next();
			EStructuralFeature shortName = o.eClass().getEStructuralFeature("shortName");
			if (shortName != null && name.equals(o.eGet(shortName)))
				return (T) o;
		}
		throw new AssertionError("no " + name);
	}

	/** Makes the change to the model as the host's editors do, in a command of the object's editing domain. */
	public static void change(EObject object, Runnable change) {
		TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(object);
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			protected void doExecute() {
				change.run();
			}
		});
	}

	/** The file's text as saved on disk. */
	public static String saved(IFile file) throws IOException {
		return Files.readString(new File(file.getLocationURI()).toPath());
	}

	/** Shows and activates the explorer view with the given id, as a user clicking its tab. */
	public static IViewPart explorer(String id) throws PartInitException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		return page.showView(id);
	}
}
