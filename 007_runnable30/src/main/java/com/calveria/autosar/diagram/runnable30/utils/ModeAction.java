/*
 * Menu or toolbar action for one mode declaration, labelled with its group's short name and its
 * own short name separated by a backslash.
 */
package com.calveria.autosar.diagram.runnable30.utils;

import autosar3x.swcomponent.modedeclaration.ModeDeclaration;

import com.calveria.swt.actions.Action;

import org.eclipse.swt.graphics.Image;

/**
 * Mode action
 */
public class ModeAction extends Action.Stub implements Action {

	ModeDeclaration mode = null;
	
	public ModeAction(ModeDeclaration mode, Image image, int style){
		this.mode = mode;
		// The mode and its declaration group must be non-null. Group "Modes" and mode "Fast" give
		// the label Modes\Fast, because "\\" is a single backslash.
		this.label = mode.getModeDeclarationGroupForModeDeclarations().getShortName() + "\\" + mode.getShortName();
		this.image = image;
		this.style = style;
	}
	
	public ModeDeclaration getMode() {
		return mode;
	}
}
