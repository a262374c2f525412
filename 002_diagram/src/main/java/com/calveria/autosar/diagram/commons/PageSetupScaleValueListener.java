/*
 * Converts the percentage typed into the scale field into the adjustScale factor, then repaints
 * the preview and refreshes the printing information label.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PageSetupScaleValueListener implements ModifyListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupScaleValueListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void modifyText(ModifyEvent e) {
        try {
        // Percent is turned into a factor and multiplied by the screen-to-printer scale. Typing
        // 150 gives 1.5; with a screen-to-printer scale of 2, adjustScale becomes 3.
        float newValue = Float.parseFloat(this.pageSetupField.textScaleValue.getText()) / 100;
        this.pageSetupField.adjustScale = newValue * this.pageSetupField.getScaleScreenToPrinter(this.pageSetupField.textScaleValue.getDisplay());
      }
      catch (NumberFormatException ex) {
      }
      // Text that does not parse, such as an empty field, leaves adjustScale unchanged, but the
      // preview is still redrawn.
      this.pageSetupField.canvasPreview.redraw();
      this.pageSetupField.labelInfo.setText(this.pageSetupField.getPrintingInformation());
    }
  }
