/*
 * Stand-in for Artop's org.artop.aal.common.metamodel.AutosarReleaseDescriptor (Artop is not to be had).
 * Each AUTOSAR metamodel stand-in (autosar21, autosar3x) subclasses it with a singleton INSTANCE and names that
 * class on the extension point org.artop.metaModelDescriptors, so that Artop finds every release without
 * depending on the metamodels. A model file (*.arxml) is of the release whose namespace appears in its first bytes.
 */
package org.artop.aal.common.metamodel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.artop.ecl.emf.metamodel.IMetaModelDescriptor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public abstract class AutosarReleaseDescriptor implements IMetaModelDescriptor {

	private static List<AutosarReleaseDescriptor> releases;

	private final String identifier;
	private final String namespace;
	private final String name;

	protected AutosarReleaseDescriptor(String identifier, String namespace, String name) {
		this.identifier = identifier;
		this.namespace = namespace;
		this.name = name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	/** The releases contributed on the extension point org.artop.metaModelDescriptors. */
	public static synchronized List<AutosarReleaseDescriptor> getReleases() {
		if (releases == null) {
			releases = new ArrayList<>();
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.artop.metaModelDescriptors")) {
				try {
					releases.add((AutosarReleaseDescriptor) Platform.getBundle(element.getContributor().getName())
							.loadClass(element.getAttribute("class")).getField("INSTANCE").get(null));
				} catch (ReflectiveOperationException | ClassCastException e) {
					Platform.getLog(AutosarReleaseDescriptor.class).error("Bad AUTOSAR release descriptor", e);
				}
			}
		}
		return releases;
	}

	/** The release of a model file, null if it is not one. */
	public static AutosarReleaseDescriptor getRelease(IFile file) {
		if ("arxml".equals(file.getFileExtension())) {
			try (InputStream in = file.getContents(true)) {
				String head = new String(in.readNBytes(4096), StandardCharsets.UTF_8);
				for (AutosarReleaseDescriptor release : getReleases()) {
					if (head.contains(release.getNamespace())) {
						return release;
					}
				}
			} catch (CoreException | IOException e) {
				Platform.getLog(AutosarReleaseDescriptor.class).error("Cannot read " + file, e);
			}
		}
		return null;
	}

	/** The model files of a project of the given release (of any release when it is null). */
	public static List<IFile> getFiles(IProject project, IMetaModelDescriptor release) {
		List<IFile> files = new ArrayList<>();
		try {
			project.accept(proxy -> {
				if (proxy.getType() == IResource.FILE) {
					IFile file = (IFile) proxy.requestResource();
					AutosarReleaseDescriptor fileRelease = getRelease(file);
					if (fileRelease != null && (release == null || release == fileRelease)) {
						files.add(file);
					}
				}
				return true;
			}, IResource.NONE);
		} catch (CoreException e) {
			Platform.getLog(AutosarReleaseDescriptor.class).error("Cannot read project " + project.getName(), e);
		}
		return files;
	}
}
