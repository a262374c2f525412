/*
 * Opens a small on-top tool shell holding a wrapping text field over an element's text rectangle,
 * so the element's text can be edited in place on the diagram. All setup is deferred with
 * asyncExec and then styled from the element's properties, scrolled into view if needed, and
 * mapped to screen coordinates. One listener handles FocusOut and KeyDown on the field: losing
 * focus or pressing Enter without Shift saves and closes, and Escape closes without saving. Saving
 * runs as an action through the controller's action executer, which checks the element's validator
 * before calling setText.
 */
package com.calveria.autosar.diagram.commons;

import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.validators.ValueValidator;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Displays an editable popup on a diagram controlled by a mouse event
 * 
 */
public class TextFieldPopup {
	static int visit = 0;

	   /**
     * Displays an editable TextField on a diagram controlled by a mouse event on the
     * specified TextEditable element.
     * 
     * @param context
     * @param element The element which will be edited
     */
    public static void showTextField(final EditingContext context, final TextEditableInterface element) {
    	final Control control = context.getControl();
    	// The popup is built later on the UI thread's event queue; Display.getCurrent returns null
    	// off a UI thread, so this method must be called from one.
    	Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
		        // The shell is parented to the control's shell so it stays tied to the diagram's
		        // window.
		        final Shell shell = new Shell(control.getShell(), SWT.ON_TOP | SWT.TOOL);
		        final Text textField = new Text(shell, SWT.WRAP);
		        
		        final Listener listener = new Listener() {
		            // Both widgets are checked before disposal because FocusOut and KeyDown can
		            // each reach this method.
		            private void disposeFields() {
		                if (!textField.isDisposed()) textField.dispose();
		                if (!shell.isDisposed()) shell.dispose();
		            }
		            
		            private void saveText(final String text) {
		                // An unchanged value ends the save with no action, e.g. element text
		                // "Port" and field "Port", or both null.
		                if (element.getText() != null) {
		                    if (element.getText().equals(text)) return;
		                } else if (text == null) return;
		                    
		                // A save happens only when the context is a DiagramController; otherwise
		                // the edit is dropped when the popup closes.
		                if (context instanceof DiagramController) {
		                    Action saveText = new Action.Stub(element.getTextEditActionName()) {
		                    	public void run() {
		                    		ValueValidator<String> validator = element.getTextValidator();
		                    		if (validator != null) {
		                    			if (!validator.isValid(text)) {
		                    				// The message is posted before the throw, so the user
		                    				// still sees why the edit was rejected.
		                    				MessageBoard.getInstance().showMessage(context, validator.getMessage(), validator.getMessageType(), MessageBoard.TOP);
		                    				// If the verification is not passed, generate an exception to undo the operation
		                    				throw new OperationCanceledException(validator.getMessage());
		                    			}else {
		                    				element.setText(text);
		                    				// ABElement instances are also queued on the ABDiagram
		                    				// for update after their text changes.
		                    				if (element instanceof ABElement<?>) {
		                    					((ABDiagram) context.getDiagram()).addElementToUpdate((ABElement<?>) element);
		                    				}
		                    			}
		                    		} else {
		                    			element.setText(text);
		                    			if (element instanceof ABElement<?>) {
		                    				((ABDiagram) context.getDiagram()).addElementToUpdate((ABElement<?>) element);
		                    			}
		                    		}
		                    	}
		                    };	                        
		                    ((DiagramController) context).getActionExecuter().executeAction(saveText);
		                }
		            }
		            
		            public void handleEvent(final Event event) {
		                // The text is read once per event, before the switch, so a key event sees
		                // the content as it was before that key took effect.
		                final String text = textField.getText();
		                switch (event.type) {
		                    case SWT.FocusOut:
		                        saveText(text);
		                        disposeFields();
		                        break;
		                    case SWT.KeyDown:
		                        // Escape disposes the popup without saving, and the Enter check
		                        // below cannot also match.
		                        if (event.character == SWT.ESC) disposeFields();
		                        // Shift+Enter does not commit, and only a plain Enter saves and
		                        // closes.
		                        if (event.character == SWT.CR && (event.stateMask & SWT.SHIFT) == 0) {
		                            saveText(text);
		                            disposeFields();
		                        }
		                        break;
		                }
		            }
		        };
		        
		        ABElementProperties properties = element.getProperties();
		        if (properties != null) {
		            if (properties.getBgColor() != null) {
		                shell.setBackground(context.getResources().getColor(properties.getBgColor()));
		                textField.setBackground(context.getResources().getColor(properties.getBgColor()));
		            }

		            if (properties.getTextColor() != null) {
		                textField.setForeground(context.getResources().getColor(properties.getTextColor()));
		            }
		            
		            FontData fontData = properties.getFontData();
		            if (fontData != null) {
		                int oldHeight = fontData.getHeight();
		                // Scales the font to the zoom and then restores the height, so fontData
		                // keeps its unzoomed value, e.g. height 10 at zoom 1.5 gives a font of
		                // height 15.
		                fontData.setHeight(Math.round(oldHeight * context.getZoom()));
		                Font font = context.getResources().getFont(fontData);
		                textField.setFont(font);
		                fontData.setHeight(oldHeight);
		            }
		        }
		        
		        if (element.getText() != null) textField.setText(element.getText());
		        
		        // The clone keeps scrolling and transforming from changing the element's own
		        // rectangle.
		        float[] pos = (element.getTextRectangle()).clone();
		        if (context.getEmbeddingEditor() instanceof ABDiagramEditor) {
		        	ABDiagramEditor editor = (ABDiagramEditor) context.getEmbeddingEditor();
		            editor.getDiagramController().updateScrollBars();
		            float[] bounds = editor.getDiagramController().getVisibleAreaBounds();
		            // The view is scrolled only when the text rectangle is not fully inside the
		            // visible area.
		            if (!Geometry.rectangleContainsRectangle(bounds, pos)) {
		                editor.getDiagramController().adjustScrollsToRectangle(pos);
		                editor.getDiagramController().zoomOrScrollChanged();
		            }
		        }
		        
		        // pos is transformed in place into control coordinates as two corners, e.g.
		        // [10,20,110,40] gives width 100 and height 20, and toDisplay then converts it to
		        // screen coordinates.
		        Transformation.transform(context.getTransformationMatrix(), pos);
		        Point position = control.toDisplay((int) pos[0], (int) pos[1]);
		        int width = (int) (pos[2] - pos[0]);
		        int height = (int) (pos[3] - pos[1]);
		        shell.setBounds(position.x, position.y, width, height);
		        textField.setLocation(0, 0);
		        textField.setSize(width, height);
		        
		        shell.setVisible(true);
		        textField.setFocus();

		        // The caret is set past the existing text, so the text is not selected.
		        if (element.getText() != null) textField.setSelection(element.getText().length() + 1);
		        
		        textField.addListener(SWT.FocusOut, listener);
		        textField.addListener(SWT.KeyDown, listener);
			}
		});
    }
}
