/* Stand-in for the maker's C code generator scripts (not to be had), the plain minimum the diagrams call: a model element
 * (runnable, atomic component type) gets one C file with an empty function per runnable, created next to its model file
 * or chosen; the link is a persistent property of the model file. The release packages give the element's functions. */
package scripts.cCode;

import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;
import org.artop.aal.common.resource.AutosarURIFactory;
import org.artop.aal.common.util.IdentifiableUtil;
import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public abstract class CCodeScript implements IActionScript {
	protected enum Kind {
		CREATE("Create C Code File"), LINK("Link C Code File"), OPEN("Open C Code File"), UPDATE("Update C Code File");

		final String label;

		Kind(String label) {
			this.label = label;
		}
	}

	private final Kind kind;
	private final Function<Object, List<String>> functions;

	/** functions: the C functions of a selected element, null when the release's scripts don't apply to it. */
	protected CCodeScript(Kind kind, Function<Object, List<String>> functions) {
		this.kind = kind;
		this.functions = functions;
	}

	/** The C file linked to the element, or null. */
	private static IFile file(Object element) throws CoreException {
		IFile model = EcorePlatformUtil.getFile(element);
		String path = model == null ? null : model.getPersistentProperty(key(element));
		return path == null ? null : root().getFile(Path.fromPortableString(path));
	}

	private static QualifiedName key(Object element) {
		return new QualifiedName("scripts.cCode", AutosarURIFactory.getAbsoluteQualifiedName(element));
	}

	private static IWorkspaceRoot root() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/** Appends to the file an empty definition of each function it doesn't define yet. */
	private static void update(IFile file, List<String> functions) throws CoreException {
		String text = file.readString();
		StringBuilder added = new StringBuilder();
		for (String function : functions) {
			if (!text.contains("void " + function + "(")) {
				added.append("\nvoid ").append(function).append("(void)\n{\n}\n");
			}
		}
		file.appendContents(new ByteArrayInputStream(added.toString().getBytes(StandardCharsets.UTF_8)), true, true, null);
	}

	@Override
	public void initialize(ActionScriptContext sc) {
		IFile file = null;
		try {
			file = kind == Kind.OPEN || kind == Kind.UPDATE ? file(sc.getSelection()) : null;
		} catch (CoreException e) {
			ILog.get().log(e.getStatus());
		}
		sc.setCategory("C Code");
		sc.setLabel(file == null ? kind.label : file.getFullPath().toString());
	}

	@Override
	public boolean isActivable(ActionScriptContext sc) {
		Object element = sc.getSelection();
		try {
			return functions.apply(element) != null && EcorePlatformUtil.getFile(element) != null
					&& (kind == Kind.CREATE || kind == Kind.LINK || file(element) != null && file(element).exists());
		} catch (CoreException e) {
			return false;
		}
	}

	@Override
	public boolean run(ActionScriptContext sc) {
		Object element = sc.getSelection();
		IFile model = EcorePlatformUtil.getFile(element);
		try {
			IFile file = file(element);
			switch (kind) {
			case CREATE -> {
				file = model.getParent().getFile(new Path(IdentifiableUtil.getShortName(element) + ".c"));
				if (!file.exists()) {
					file.create(new ByteArrayInputStream(new byte[0]), true, null);
				}
				update(file, functions.apply(element));
			}
			case LINK -> {
				FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell());
				dialog.setFilterExtensions(new String[] { "*.c" });
				dialog.setFilterPath(model.getParent().getLocation().toOSString());
				String path = dialog.open();
				IFile[] files = path == null ? new IFile[0] : root().findFilesForLocationURI(new File(path).toURI());
				if (files.length == 0) {
					return false;
				}
				file = files[0];
			}
			case OPEN -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
			case UPDATE -> update(file, functions.apply(element));
			}
			model.setPersistentProperty(key(element), file.getFullPath().toPortableString());
			return true;
		} catch (CoreException e) {
			ILog.get().log(e.getStatus());
			return false;
		}
	}

	@Override
	public void release(ActionScriptContext sc) {
	}
}
