/* Stand-in for the host product's dialog toolkit: base of the fields (label, tooltip, actions, change events). */
package com.calveria.eclipse.dialogs;

import com.calveria.swt.actions.Action;
import com.calveria.swt.actions.ActionExecuter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public abstract class Field implements IField {
	protected String label;
	protected String labelSuffix = ":";
	protected String tooltip;
	protected final List<Action> actions = new ArrayList<>();
	protected Object actionExecuter;
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private final List<Control> controls = new ArrayList<>();
	private ToolBar toolBar;

	protected Field() {
		this(null);
	}

	protected Field(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
	}

	protected void propertyChanged(String property, Object oldValue, Object newValue) {
		changes.firePropertyChange(property, oldValue, newValue);
		refreshToolBar();
	}

	public IMessageProvider validate() {
		return null;
	}

	public void addAction(Action action) {
		actions.add(action);
	}

	public void setActionExecuter(Object executer) {
		actionExecuter = executer;
	}

	public void setEnabled(boolean enabled) {
		for (Control c : controls)
			if (!c.isDisposed())
				c.setEnabled(enabled);
	}

	protected boolean hasToolBar() {
		return actions.stream().anyMatch(a -> (a.getStyle() & Action.TOOLBAR) != 0);
	}

	protected boolean grabVerticalSpace() {
		return false;
	}

	/** Span left for the control in the standard layout. */
	protected int controlSpan() {
		return IFactory.COLUMNS - (label != null && !label.isEmpty() ? 1 : 0) - (hasToolBar() ? 1 : 0);
	}

	/** Lays the control out in a grid parent and remembers it for enabling. */
	protected <C extends Control> C place(C control, int span, boolean grabV) {
		if (control.getParent().getLayout() instanceof GridLayout)
			control.setLayoutData(new GridData(SWT.FILL, grabV ? SWT.FILL : SWT.CENTER, true, grabV, span, 1));
		hookTooltip(control);
		controls.add(control);
		return control;
	}

	protected Label createLabel(Composite parent, IFactory factory, String text) {
		Label l = factory.createLabel(parent, text, SWT.NONE);
		if (parent.getLayout() instanceof GridLayout)
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		controls.add(l);
		return l;
	}

	/** Creates the label when there is one. */
	protected void createLabel(Composite parent, IFactory factory) {
		if (label != null && !label.isEmpty())
			createLabel(parent, factory, label + labelSuffix);
	}

	protected void hookTooltip(Control control) {
		if (tooltip != null)
			control.setToolTipText(tooltip);
	}

	protected void createToolBar(Composite parent, IFactory factory) {
		if (!hasToolBar())
			return;
		toolBar = new ToolBar(parent, SWT.FLAT | SWT.VERTICAL);
		place(toolBar, 1, false);
		for (Action a : actions) {
			if ((a.getStyle() & Action.TOOLBAR) == 0)
				continue;
			ToolItem item = new ToolItem(toolBar, SWT.PUSH);
			item.setText(a.getLabel());
			item.setToolTipText(a.getToolTip());
			item.setData(a);
			item.addListener(SWT.Selection, e -> execute(a));
		}
		refreshToolBar();
	}

	/** Enables the tool bar's actions that are enabled now. */
	public void refreshToolBar() {
		if (toolBar != null && !toolBar.isDisposed())
			for (ToolItem item : toolBar.getItems())
				item.setEnabled(((Action) item.getData()).getVisibility() == 1);
	}

	protected void createPopUpMenu(Control control) {
		if (actions.stream().noneMatch(a -> (a.getStyle() & Action.MENU) != 0))
			return;
		Menu menu = new Menu(control);
		menu.addListener(SWT.Show, e -> {
			for (MenuItem i : menu.getItems())
				i.dispose();
			for (Action a : actions)
				if ((a.getStyle() & Action.MENU) != 0 && a.getVisibility() != 4) {
					MenuItem item = new MenuItem(menu, SWT.PUSH);
					item.setText(a.getLabel());
					item.setEnabled(a.getVisibility() == 1);
					item.addListener(SWT.Selection, ev -> execute(a));
				}
		});
		control.setMenu(menu);
	}

	protected void execute(Action action) {
		if (actionExecuter instanceof ActionExecuter x)
			x.executeAction(action);
		else
			action.run();
		refreshToolBar();
	}

	public ActionManager getActionManager() {
		return new ActionManager();
	}

	public class ActionManager {
		/** Runs the enabled default action (on double click). */
		public void executeDefaultAction() {
			for (Action a : actions)
				if ((a.getStyle() & Action.DEFAULT) != 0 && a.getVisibility() == 1) {
					execute(a);
					return;
				}
		}
	}

	public void dispose() {
		controls.clear();
	}
}
