/*
 * Repairs a numeric text field when it loses focus. Empty text, text that is not a number, and
 * values below the given minimum are all replaced by the minimum string; a valid entry is left
 * exactly as typed.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

class PageSetupNumericTextFocusOutListener implements Listener {
    final DiagramPageSetup.PageSetupField pageSetupField;
    private final Text textControl;
    /**
     * Minimum as text, used both as the lower bound and as the replacement text. When null, any
     * non-empty text is accepted.
     */
    private final String minValue;

    PageSetupNumericTextFocusOutListener(DiagramPageSetup.PageSetupField pageSetupField, Text textControl, String minValue) {
      this.pageSetupField = pageSetupField;
      this.textControl = textControl;
      this.minValue=minValue;
    }

    public void handleEvent(Event e) {
      String newValue = this.textControl.getText().trim();
      
      // an empty field falls back to the minimum value
      if (newValue.length() == 0) {
        this.textControl.setText(this.minValue);
        return;
      }
      
      boolean valid=true;
      if (this.minValue!=null) {
        try {
          // Compares as floats, so "2.50" passes against a minimum of "2.5", "1" fails against
          // "2", and "abc" fails to parse and is replaced.
          valid=Float.parseFloat(newValue)>=Float.parseFloat(this.minValue);
        } catch (NumberFormatException e1) {
          valid=false;
        }
      }

      // values below the minimum or not parseable are replaced by the minimum
      if (!valid) {
        // SWT's setText fires the field's modify listeners, so any margin or scale listener on
        // this field then recomputes from the minimum.
        this.textControl.setText(this.minValue);
        
      }
    }
  }
