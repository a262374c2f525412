package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class DiagramPageSetupPageSetupFieldClosure19 implements ModifyListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    DiagramPageSetupPageSetupFieldClosure19(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void modifyText(ModifyEvent e) {
      float min = this.pageSetupField.getRightTrimInch();
      try {
        float m = Float.parseFloat(this.pageSetupField.textRightMargin.getText());
        if (m < min) {
          m = min;
        }
        this.pageSetupField.rightMargin = m;
      } 
      catch (Exception ex) {
      }
      this.pageSetupField.labelInfo.setText(this.pageSetupField.getPrintingInformation());
      this.pageSetupField.canvasPreview.redraw();
    }
  }
