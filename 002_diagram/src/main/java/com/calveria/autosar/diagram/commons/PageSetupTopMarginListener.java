/*
 * Keeps the top margin in step with its text field. On each edit it parses the text as a float,
 * raises it to at least the value from getTopTrimInch, stores it, and then refreshes the info
 * label and the preview.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PageSetupTopMarginListener implements ModifyListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupTopMarginListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void modifyText(ModifyEvent e) {
      // Lower bound for the stored value. With a minimum of 0.25, typing 0.2 stores 0.25, while
      // the field still shows 0.2.
      float min = this.pageSetupField.getTopTrimInch();
      try {
        float m = Float.parseFloat(this.pageSetupField.textTopMargin.getText());
        if (m < min) {
          m = min;
        }
        this.pageSetupField.topMargin = m;
      } 
      catch (Exception ex) {
      }
      // Also reached when parsing fails, for example on empty text; topMargin then keeps its
      // previous value, but the display is still refreshed.
      this.pageSetupField.labelInfo.setText(this.pageSetupField.getPrintingInformation());
      this.pageSetupField.canvasPreview.redraw();
    }
  }
