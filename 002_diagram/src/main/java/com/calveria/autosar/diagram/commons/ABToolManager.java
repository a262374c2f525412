/*
 * Supplies a diagram controller's actions and builds an extra toolbar and context menus for the
 * diagram editor. getActions merges actions contributed to the embedding editor through the
 * editorActions extension point with actions chosen by the current selection.
 * createExtendedToolBar nests a CoolBar, a CoolItem and a ToolBar inside the right side of a
 * CBanner, filled from the diagram's extended toolbar actions. A resize listener and a chevron
 * listener then work on those shared widget fields, so createExtendedToolBar must run before
 * either fires. addMenuListener rebuilds a menu each time it is shown, after first clearing line
 * and green-square feedback from the diagram.
 */
package com.calveria.autosar.diagram.commons;

import com.calveria.autosar.diagram.emf.diagram.util.ABGreenSquareFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.ToolManager;
import com.calveria.swt.diagrams.displayable.FeedbackLine;
import com.calveria.swt.geometry.Geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.internal.EditorPluginAction;

public class ABToolManager  extends ToolManager {

		private ToolBar extendedToolBar = null;
		protected CoolBar extendedCoolBar = null;
		protected CoolItem extendedToolBarCoolItem = null;
		/**
		 * Minimum width of the extended toolbar, room for three 13-pixel icons (39 pixels).
		 */
		private final int MIN_WIDTH = 13 * 3; 		// 3 icons at min
		/**
		 * Extra minimum width reserved for the chevron when more than one extended action exists.
		 */
		private final int CHERVON_MENU_WIDTH = 17;
		/**
		 * Width per additional icon; getDefaultExtendedToolBarWidth adds 3 pixels of spacing to
		 * it.
		 */
		private final int ITEM_WIDTH = 20;
		/**
		 * Overflow menu built by handleChevron; the previous one is disposed before a new one is
		 * made.
		 */
		private Menu chevronMenu = null;

		/**
		 * Creates an instance of ToolManager
		 * @param diagramController the diagram controller
		 */
		public ABToolManager(DiagramController diagramController) {
			super(diagramController);
		} // end of constructor ToolManager

		@Override
		public List<Action> getActions() {
			// Dynamic editor contributions always come first, whatever the selection.
			List<Action> actions = new ArrayList<Action>();
			List<Action> dynamicActions = this.getDynamicActions();
			actions.addAll(dynamicActions);
			int size = diagramController.getSelectedElements().size();
			// With exactly one selected element its own actions are used, or the diagram's when
			// there is no primary selection.
			if (size == 1) {
				Element primarySelection = diagramController.getPrimarySelection();
				if (primarySelection != null) {
					// add the element's actions for the element itself
					actions.addAll(primarySelection.getActions(diagramController));
				} else {
					actions.addAll(diagramController.getDiagram().getActions(diagramController));
				}

			} else if (size > 1) {
				// get the actions only if all selected elements are the same type
				Element primarySelection = diagramController.getPrimarySelection();
				if (primarySelection == null) {
					actions.addAll(diagramController.getDiagram().getActions(diagramController));
				} else {
					// A multi-selection gets element actions only when every selected element has
					// exactly the primary selection's class; subclasses count as different.
					boolean allTheSame = true;
					for (Element element : diagramController.getSelectedElements() ) {
						if (!primarySelection.getClass().equals(element.getClass())) {
							allTheSame = false;
							break;
						}
					}
					if (allTheSame) {
						actions.addAll(primarySelection.getActions(diagramController));
						// keep only the actions that have the style 16
						for (int i=0; i<actions.size(); i++) {
							Action.Stub action = (Action.Stub) actions.get(i);
							if (!action.hasStyle(16)) {
								actions.remove(action);
								i--;
							}
						}
						// Diagram actions are added after filtering, so they are kept regardless
						// of style.
						actions.addAll(diagramController.getDiagram().getActions(diagramController));
					} else {
						// all selected elements are not the same
						// just get the diagram actions
						actions.addAll(diagramController.getDiagram().getActions(diagramController));
					}
				}

			} else {
				// add the diagram backgound action
				actions.addAll(diagramController.getDiagram().getActions(diagramController));
			}

			return actions;
		}

		
		
		/**
		 *
		 * @return the list of actions that are contributed dynamically (through an extension point) to
		 * the embedding editor.
		 */
		private List<Action> getDynamicActions() {
				// Only an embedding editor that is an IEditorPart can receive editor
				// contributions; otherwise an empty list is returned.
				if (diagramController.getEmbeddingEditor() instanceof IEditorPart){
					IExtensionPoint extensionPoint =  Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.editorActions");
					IConfigurationElement configurationElements [] = extensionPoint.getConfigurationElements();
					List<Action> editorContributionActions = new ArrayList<Action>();
					for (IConfigurationElement configElement:configurationElements){
						String editorId = configElement.getAttribute("targetID");
						// A contribution matches when the editor site id ends with its targetID,
						// so a suffix of the id is enough.
						if (((IEditorPart)diagramController.getEmbeddingEditor()).getSite().getId().endsWith(editorId)){
							IConfigurationElement actionElements[] = configElement.getChildren("action");
							for (IConfigurationElement actionElement:actionElements){
								// Each action child becomes a push-button EditorPluginAction bound
								// to the editor, wrapped in a WrappedAction carrying its label.
								EditorPluginAction editorPluginAction = new EditorPluginAction(actionElement, (IEditorPart)diagramController.getEmbeddingEditor(), actionElement.getAttribute("id"), IAction.AS_PUSH_BUTTON);
								
								WrappedAction wrappedAction = new WrappedAction(actionElement.getAttribute("label"));
								wrappedAction.setIAction(editorPluginAction);
								editorContributionActions.add(wrappedAction);
							}
						}
					}
					return editorContributionActions;
				}return Collections.emptyList();
		}

		/**
		 * Create the client area of the toolbar. The toolbar itself is a ToolBar
		 * @param toolbar a CBanner
		 */
		@Override
		public void createExtendedToolBar(CBanner toolbar) {
			  // toolbar (cbanner) --> coolbar (extendedCoolbar) -->  cooltool (extendedToolBarCoolItem) --> toolbar (extendedToolBar)
			 extendedCoolBar = new CoolBar( toolbar , SWT.FLAT);
			 extendedCoolBar.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ));
			 // The initial right width comes from the action count; for example 3 actions give 39
			 // + 2*23 = 85 pixels.
			 toolbar.setRightWidth( getDefaultExtendedToolBarWidth() );
			 toolbar.setRight( extendedCoolBar );
			//
			extendedToolBar = new ToolBar(extendedCoolBar, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL | SWT.WRAP);
			createExtendedToolBarItems();
			// The toolbar is filled before being measured, so the cool item's preferred size fits
			// all its items.
			Point size = extendedToolBar.computeSize( SWT.DEFAULT, SWT.DEFAULT);
			//
			extendedToolBarCoolItem = new CoolItem(extendedCoolBar, SWT.DROP_DOWN);
			extendedToolBarCoolItem.setControl( extendedToolBar );
			Point preferred =  extendedToolBarCoolItem .computeSize(size.x,size.y);
			extendedToolBarCoolItem.setSize( preferred);
			// Locking the cool bar stops the user from dragging the item around.
			extendedCoolBar.setLocked(  true );
			//
			int maxRowHeight=0;
		    ToolItem[] toolItems = extendedToolBar.getItems();
		    for (int i=0; i < toolItems.length; i++) {
		      maxRowHeight = Math.max(maxRowHeight, toolItems[i].getBounds().height);
		    }
		    // The chevron width is added only when there is more than one action, since a single
		    // icon fits within MIN_WIDTH.
		    if ( getExtendedActionNumber() > 1 ){
		    	 toolbar.setRightMinimumSize( new Point( MIN_WIDTH + CHERVON_MENU_WIDTH , maxRowHeight ) );
		    	
		    }else{
		    	 toolbar.setRightMinimumSize( new Point( MIN_WIDTH , maxRowHeight ) );
		    	
		    }
		    extendedCoolBar.addControlListener(new ControlAdapter() {
		      public void controlResized(ControlEvent e) {
		        // Keeps the cool item matched to the cool bar's height whenever the cool bar is
		        // resized.
		        setCoolItemSize(extendedToolBarCoolItem);
		      }
		    }); 
		    
		    extendedToolBarCoolItem.addSelectionListener(new SelectionAdapter() {
		    	 public void widgetSelected(SelectionEvent e) {
				        // SWT.ARROW in the event detail means the chevron was clicked rather than
				        // the item body.
				        if (e.detail == SWT.ARROW) {
				          //  adjust the menu proactively
				        	handleChevron( e );
				        }
				        
		    	 }
				   
		    });
}
		
	protected void createExtendedToolBarItems() {
		// Only an ABDiagram supplies extended toolbar actions; any other diagram leaves the
		// toolbar empty.
		if (diagramController.getDiagram() instanceof ABDiagram) {
			ABDiagram d = (ABDiagram) diagramController.getDiagram();
			for ( Action action:d.getExtendedToolbarActions( diagramController ) ){
				createToolItem(action, extendedToolBar);
			}
		}
	}

private void setCoolItemSize(CoolItem coolItem) {
		       
		        Rectangle area = extendedCoolBar.getClientArea();
		        Point size = extendedToolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		        // The width follows the toolbar's preferred size, while the height is forced to
		        // the cool bar's client height so the item fills it vertically.
		        Point preferredSize = extendedToolBarCoolItem.computeSize(size.x, size.y);

		        if (preferredSize.y != area.height) {
		            preferredSize.y = area.height;
		        }

		        coolItem.setSize(preferredSize);

		    }

/**
 * Computes the width of the "extended" toolbar based on the number of icons that are expected.
 * 
 */
		protected int getDefaultExtendedToolBarWidth() {
			int numbers = getExtendedActionNumber();
			// The first icon is covered by MIN_WIDTH and each further one adds 23 pixels; with no
			// actions the result is 39 - 23 = 16.
			return MIN_WIDTH+(numbers-1)*(ITEM_WIDTH+3);
		}

/**
 * Returns the number of (longer) icons to appear on the extended toolbar
 */
private int getExtendedActionNumber() {
	Diagram d = diagramController.getDiagram();
	if (d instanceof ABDiagram) {
		// The action list is fetched from the diagram on each call, so the count reflects the
		// diagram's current actions.
		return ((ABDiagram) d).getExtendedToolbarActions( diagramController ).size();
	}
	return 0;
}

/**
 * Shows a menu with the toolbar items that do not fit in the visible part of the cool item.
 */
protected void handleChevron(SelectionEvent event) {
    // Does nothing until createExtendedToolBar has built the widgets.
    if (extendedCoolBar != null && extendedToolBar != null) {
       //  Get the rectangle of the item clicked
        CoolItem item = (org.eclipse.swt.widgets.CoolItem) event.widget;
        
        Rectangle itemBounds = item.getBounds();
        // Cool item bounds are converted to display coordinates so they can be compared with tool
        // bounds converted the same way.
        Point pt = extendedCoolBar.toDisplay(new Point(itemBounds.x, itemBounds.y));
        itemBounds.x = pt.x;
        itemBounds.y = pt.y;

        //  Run through items in toolbar and determine the first one that
        // does not fit on chevron.
        int i;
        ToolItem[] tools = extendedToolBar.getItems();
        // Finds the first tool not wholly inside the visible cool item; if every tool fits, i ends
        // at tools.length and the menu stays empty.
        for (i = 0; i < tools.length; i++) {
            Rectangle toolBounds = tools[i].getBounds();
            pt = extendedToolBar.toDisplay(new Point(toolBounds.x, toolBounds.y));
            toolBounds.x = pt.x;
            toolBounds.y = pt.y;
            Rectangle intersection = itemBounds.intersection(toolBounds);
            if (!intersection.equals(toolBounds)) {
                break;
            }
        }

        // Disposing the old menu keeps chevron menus from piling up over repeated clicks.
        if ((chevronMenu != null) && (!chevronMenu.isDisposed())) {
			chevronMenu.dispose();
		}
        chevronMenu = new Menu(extendedCoolBar);

        while (i < tools.length) {
            ToolItem tool = tools[i];
            MenuItem menuItem = new MenuItem(chevronMenu, SWT.NONE);
            // A tool that is currently selected appears disabled in the menu.
            if (tool.getSelection()) {
				menuItem.setEnabled(false);
			}


            // Only tools carrying an Action get a label, image and the shared action listener;
            // other hidden tools yield blank menu items.
            if (tool.getData() instanceof Action) {
            	 Action action = ((Action) tool.getData());
            	 menuItem.setImage(tool.getImage());
            	 menuItem.setText(action.getLabel());
            	 menuItem.setData(tool.getData());
            	 //
            	 menuItem.addSelectionListener(actionSelectionListener);
          

            }
            i++;

           
        }
        // The menu opens at the click point, converted from cool bar to display coordinates.
        pt = extendedCoolBar.toDisplay(new Point(event.x, event.y));
        
        chevronMenu.setLocation(pt.x, pt.y);
        chevronMenu.setVisible(true);
    }

	}

public void addMenuListener(  final Menu  menu, final int styleMask ) {
	menu.addMenuListener(new MenuAdapter() {
				@Override
				public void menuShown(MenuEvent e) {
					// first, we must clear up the menu
					depopulateMenu( menu);
					//
					float[] damagedRectangle = new float[4];
					// Starts from a null rectangle so that merging the first feedback bounds gives
					// exactly those bounds.
					Geometry.setNullRectangle(damagedRectangle);
					float[] temp = new float[4];
					boolean refresh=false;
					// Matching feedback is removed in place with i decremented, and the union of
					// their bounds is repainted once afterwards.
					for(int i=0 ; i<diagramController.getFeedbackObjects().size() ; i++){
						Displayable fb = (Displayable) diagramController.getFeedbackObjects().get(i);
						if(fb instanceof FeedbackLine ||
								fb instanceof ABGreenSquareFeedback ){
							// store the rectangle for later
							fb.getBounds(temp,diagramController);
							Geometry.rectangleMergeWithRectangle(damagedRectangle, temp);
							diagramController.getFeedbackObjects().remove(i);
							i--;
							refresh=true;
						}
					}
					if (refresh){
						diagramController.invalidateRectangle(damagedRectangle);
					}
					populateMenu( menu, styleMask );
					// Bit 2 of the style mask requests prettifyMenu after the menu is populated.
					if ((styleMask & 2) != 0){
						prettifyMenu(menu);
					}
				}
			});
		}

}
