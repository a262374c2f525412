/*
 * Keeps the left margin in step with its text field. On each edit it parses the text as a float,
 * raises it to at least the value from getLeftTrimInch, stores it, and then refreshes the info
 * label and the preview.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PageSetupLeftMarginListener implements ModifyListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupLeftMarginListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void modifyText(ModifyEvent e) {
      // Lower bound for the stored value. With a minimum of 0.3, typing 0 stores 0.3, while the
      // field still shows 0.
      float min = this.pageSetupField.getLeftTrimInch();
      try {
        float m = Float.parseFloat(this.pageSetupField.textLeftMargin.getText());
        if (m < min) {
          m = min;
        }
        this.pageSetupField.leftMargin = m;
      } 
      catch (Exception ex) {
      }
      // Also reached when parsing fails, for example on empty text; leftMargin then keeps its
      // previous value, but the display is still refreshed.
      this.pageSetupField.labelInfo.setText(this.pageSetupField.getPrintingInformation());
      this.pageSetupField.canvasPreview.redraw();
    }
  }
