/*
 * Adapts a JFace IAction to the Action interface, with the label given at construction and the
 * tooltip, run and visibility delegated to the IAction passed to setIAction. setIAction must
 * therefore be called before getToolTip, run or getVisibility.
 */
package com.calveria.autosar.diagram.commons;

import com.calveria.swt.actions.Action;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Image;

/**
 * Wrap an IAction and make it compatible with the Action interface 
 *
 */
@SuppressWarnings("restriction")
public class WrappedAction extends Action.Stub {
    private IAction action;
    private String label;
    private int style;
    private Image image;    // TODO not used yet
    
    public WrappedAction(String label) {
        this.label = label;
    }
    
    public String getLabel() {
        return label;
    }
    
    public int getStyle() {
        return style;
    }
    
    public Image getImage() {
        return image;
    }
    
    public String getToolTip() {
        return action.getToolTipText();
    }

    public void run() {
        // The wrapped action is run with a null SWT event.
        action.runWithEvent(null);
    }
    
    public int getVisibility() {
        // The enabled state of the wrapped action maps to 1, and the disabled state maps to 3.
        return action.isEnabled() ? 1 : 3;
    }

    public int getExecutionModel() {
        return 0;
    }

    public boolean getBooleanState() {
        return false;
    }

    public List<Action> getActions() {
        // No child actions are reported.
        return Collections.emptyList();
    }

    public void setIAction(IAction action) {
        this.action = action;
        // The style stays 0 until an IAction is attached.
        this.style = 3;
    }
}
