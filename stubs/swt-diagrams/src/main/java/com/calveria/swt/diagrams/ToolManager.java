/* Stand-in for the maker's SWT diagram library (com.calveria.swt): builds the context menu and the toolbars of a
 * diagram controller from Actions, and runs the chosen actions through the controller's action executer. */
package com.calveria.swt.diagrams;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.calveria.swt.actions.Action;

public class ToolManager {
	protected DiagramController diagramController;
	private final List<ToolBar> toolBars = new ArrayList<ToolBar>();
	private ToolBar selectionToolBar;
	private CoolItem selectionCoolItem;

	/** Runs the Action held in the selected item's data. */
	protected SelectionListener actionSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (e.detail == SWT.ARROW && e.widget instanceof ToolItem) {
				Menu menu = new Menu(((ToolItem) e.widget).getParent());
				addItems(menu, ((Action) e.widget.getData()).getActions(), -1);
				Point p = ((ToolItem) e.widget).getParent().toDisplay(e.x, e.y);
				menu.setLocation(p.x, p.y);
				menu.setVisible(true);
				return;
			}
			diagramController.getActionExecuter().executeAction((Action) e.widget.getData());
			diagramController.updateSelectionFeedback();
			updateToolBars();
		}
	};

	public ToolManager(DiagramController diagramController) {
		this.diagramController = diagramController;
	}

	/** Actions for the current selection: the primary selected element's, or the diagram's when none. */
	public List<Action> getActions() {
		Element primary = diagramController.getPrimarySelection();
		return primary != null ? primary.getActions(diagramController) : diagramController.getDiagram().getActions(diagramController);
	}

	/** Fills the menu from getActions() each time it is shown. */
	public void addMenuListener(final Menu menu, final int styleMask) {
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				depopulateMenu(menu);
				populateMenu(menu, styleMask);
				prettifyMenu(menu);
			}
		});
	}

	public void depopulateMenu(Menu menu) {
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
	}

	public void populateMenu(Menu menu, int styleMask) {
		addItems(menu, getActions(), styleMask);
	}

	/** Adds the actions having one of the style bits (all when -1): separators, sub-menus, check items. */
	protected void addItems(Menu menu, List<Action> actions, int styleMask) {
		for (Action action : actions) {
			int style = action.getStyle(), visibility = action.getVisibility();
			if ((style & styleMask) == 0 || visibility >= 4) {
				continue;
			}
			if ((style & Action.SEPARATOR) != 0) {
				new MenuItem(menu, SWT.SEPARATOR);
				continue;
			}
			boolean sub = (style & Action.SUBMENU) != 0;
			MenuItem item = new MenuItem(menu, sub ? SWT.CASCADE : (style & Action.CHECK) != 0 ? SWT.CHECK : SWT.PUSH);
			item.setText(action.getLabel() == null ? "" : action.getLabel());
			item.setImage(action.getImage());
			item.setData(action);
			item.setEnabled(visibility == 1);
			if (sub) {
				Menu subMenu = new Menu(item);
				item.setMenu(subMenu);
				addItems(subMenu, action.getActions(), -1);
				prettifyMenu(subMenu);
			} else {
				item.setSelection(action.getBooleanState());
				item.addSelectionListener(actionSelectionListener);
			}
		}
	}

	/** Removes leading, trailing and repeated separators. */
	public void prettifyMenu(Menu menu) {
		boolean previousSeparator = true;
		for (MenuItem item : menu.getItems()) {
			boolean separator = (item.getStyle() & SWT.SEPARATOR) != 0;
			if (separator && previousSeparator) {
				item.dispose();
			}
			previousSeparator = separator;
		}
		MenuItem[] items = menu.getItems();
		if (items.length > 0 && (items[items.length - 1].getStyle() & SWT.SEPARATOR) != 0) {
			items[items.length - 1].dispose();
		}
	}

	public ToolItem createToolItem(Action action, ToolBar toolBar) {
		int style = action.getStyle();
		if ((style & Action.SEPARATOR) != 0) {
			return new ToolItem(toolBar, SWT.SEPARATOR);
		}
		ToolItem item = new ToolItem(toolBar, (style & Action.SUBMENU) != 0 ? SWT.DROP_DOWN : (style & Action.CHECK) != 0 ? SWT.CHECK : SWT.PUSH);
		if (action.getImage() != null) {
			item.setImage(action.getImage());
		} else {
			item.setText(action.getLabel() == null ? "" : action.getLabel());
		}
		item.setToolTipText(action.getToolTip());
		item.setData(action);
		item.addSelectionListener(actionSelectionListener);
		update(item);
		return item;
	}

	private static void update(Item item) {
		Action action = (Action) item.getData();
		((ToolItem) item).setEnabled(action.getVisibility() == 1);
		((ToolItem) item).setSelection(action.getBooleanState());
	}

	private void updateToolBars() {
		for (ToolBar toolBar : toolBars) {
			if (!toolBar.isDisposed()) {
				for (ToolItem item : toolBar.getItems()) {
					if (item.getData() instanceof Action) {
						update(item);
					}
				}
			}
		}
	}

	private ToolBar addToolBar(CoolBar coolBar, int orientation) {
		ToolBar toolBar = new ToolBar(coolBar, SWT.FLAT | orientation);
		toolBars.add(toolBar);
		return toolBar;
	}

	private static CoolItem addCoolItem(CoolBar coolBar, ToolBar toolBar) {
		CoolItem coolItem = new CoolItem(coolBar, SWT.NONE);
		coolItem.setControl(toolBar);
		Point size = toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		coolItem.setSize(coolItem.computeSize(size.x, size.y));
		return coolItem;
	}

	public void createZoomToolbar(CoolBar coolBar, List<Action> actions, int orientation) {
		ToolBar toolBar = addToolBar(coolBar, orientation);
		for (Action action : actions) {
			createToolItem(action, toolBar);
		}
		addCoolItem(coolBar, toolBar);
	}

	/** A toolbar showing the toolbar actions (style 4) of the current selection, rebuilt when it changes. */
	public void createSelectionDependentToolbar(CoolBar coolBar, int orientation) {
		selectionToolBar = addToolBar(coolBar, orientation);
		selectionCoolItem = addCoolItem(coolBar, selectionToolBar);
		refreshSelectionDependentToolBars();
	}

	public void refreshSelectionDependentToolBars() {
		updateToolBars();
		if (selectionToolBar == null || selectionToolBar.isDisposed()) {
			return;
		}
		for (ToolItem item : selectionToolBar.getItems()) {
			item.dispose();
		}
		for (Action action : getActions()) {
			if ((action.getStyle() & Action.TOOLBAR) != 0 && action.getVisibility() < 4) {
				createToolItem(action, selectionToolBar);
			}
		}
		Point size = selectionToolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		selectionCoolItem.setSize(selectionCoolItem.computeSize(size.x, size.y));
	}

	/** Hook for managers adding a toolbar on the right of the editor's banner. */
	public void createExtendedToolBar(CBanner toolbar) {
	}
}
