package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class DiagramPageSetupPageSetupFieldClosure25 implements SelectionListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    DiagramPageSetupPageSetupFieldClosure25(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void widgetSelected(SelectionEvent e) {
      this.pageSetupField.verticalCentering = !this.pageSetupField.verticalCentering;
      this.pageSetupField.canvasPreview.redraw();
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }
  }
