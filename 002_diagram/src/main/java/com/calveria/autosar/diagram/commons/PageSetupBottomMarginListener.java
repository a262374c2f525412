/*
 * Keeps the bottom margin in step with its text field. On each edit it parses the text as a float,
 * raises it to at least the value from getBottomTrimInch, stores it, and then refreshes the info
 * label and the preview.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PageSetupBottomMarginListener implements ModifyListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupBottomMarginListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void modifyText(ModifyEvent e) {
      // Lower bound for the stored value. With a minimum of 0.25, typing 0.1 stores 0.25, while
      // the field still shows 0.1.
      float min = this.pageSetupField.getBottomTrimInch();
      try {
        float m = Float.parseFloat(this.pageSetupField.textBottomMargin.getText());
        if (m < min) {
          m = min;
        }
        this.pageSetupField.bottomMargin = m;
      } 
      catch (Exception ex) {
      }
      // Also reached when parsing fails, for example on empty text or a lone "."; bottomMargin
      // keeps its previous value, but the display is still refreshed.
      this.pageSetupField.labelInfo.setText(this.pageSetupField.getPrintingInformation());
      this.pageSetupField.canvasPreview.redraw();
    }
  }
