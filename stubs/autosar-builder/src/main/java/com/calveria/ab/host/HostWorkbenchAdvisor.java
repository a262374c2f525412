/* Stand-in for the host product (AUTOSAR Builder): the workbench, its window and menus (File, Edit, Window). */
package com.calveria.ab.host;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;

public class HostWorkbenchAdvisor extends WorkbenchAdvisor {
	private final Runnable afterStartup;

	public HostWorkbenchAdvisor(Runnable afterStartup) {
		this.afterStartup = afterStartup;
	}

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		IDE.registerAdapters();
		configurer.setSaveAndRestore(false);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}

	@Override
	public IAdaptable getDefaultPageInput() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	@Override
	public void postStartup() {
		if (afterStartup != null) {
			getWorkbenchConfigurer().getWorkbench().getDisplay().asyncExec(afterStartup);
		}
	}

	@Override
	public void postShutdown() {
		try {
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (CoreException e) {
			ILog.get().log(e.getStatus());
		}
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer abc) {
				return new MenuAdvisor(abc);
			}

			@Override
			public void preWindowOpen() {
				getWindowConfigurer().setTitle("AUTOSAR Builder (stand-in)");
				getWindowConfigurer().setShowStatusLine(true);
				getWindowConfigurer().setInitialSize(new org.eclipse.swt.graphics.Point(1360, 880));
			}
		};
	}

	/** File (Save, Exit), Edit (Undo … Select All), Window (Preferences); the parts give the handlers. */
	private static class MenuAdvisor extends ActionBarAdvisor {
		MenuAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		@Override
		protected void fillMenuBar(IMenuManager menuBar) {
			IWorkbenchWindow w = getActionBarConfigurer().getWindowConfigurer().getWindow();
			menuBar.add(menu("&File", IWorkbenchActionConstants.M_FILE, w, ActionFactory.SAVE, null, ActionFactory.QUIT));
			menuBar.add(menu("&Edit", IWorkbenchActionConstants.M_EDIT, w, ActionFactory.UNDO, ActionFactory.REDO, null,
					ActionFactory.CUT, ActionFactory.COPY, ActionFactory.PASTE, null, ActionFactory.DELETE, ActionFactory.SELECT_ALL));
			menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			menuBar.add(menu("&Window", IWorkbenchActionConstants.M_WINDOW, w, ActionFactory.PREFERENCES));
		}

		/** A menu of the factories' actions, null standing for a separator. */
		private MenuManager menu(String text, String id, IWorkbenchWindow window, ActionFactory... factories) {
			MenuManager menu = new MenuManager(text, id);
			for (ActionFactory f : factories) {
				if (f == null) {
					menu.add(new Separator());
				} else {
					ActionFactory.IWorkbenchAction action = f.create(window);
					register(action);
					menu.add(action);
				}
			}
			menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			return menu;
		}
	}
}
