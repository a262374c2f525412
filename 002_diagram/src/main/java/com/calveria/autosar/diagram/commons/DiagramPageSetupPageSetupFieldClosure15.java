package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class DiagramPageSetupPageSetupFieldClosure15 implements SelectionListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    DiagramPageSetupPageSetupFieldClosure15(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void widgetSelected(SelectionEvent e) {
      this.pageSetupField.printMethod = 1;
      this.pageSetupField.canvasPreview.redraw();
      this.pageSetupField.labelInfo.setText(this.pageSetupField.getPrintingInformation());
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }
  }
