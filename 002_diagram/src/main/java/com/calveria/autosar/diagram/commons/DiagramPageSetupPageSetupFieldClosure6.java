package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DiagramPageSetupPageSetupFieldClosure6 implements Listener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    DiagramPageSetupPageSetupFieldClosure6(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void handleEvent(Event e) {
      this.pageSetupField.scope = 1;
      this.pageSetupField.spinnerStartPgNum.setEnabled(true);
      this.pageSetupField.spinnerEndPgNum.setEnabled(true);
      this.pageSetupField.startPgNumToPrint = this.pageSetupField.spinnerStartPgNum.getSelection();
      this.pageSetupField.endPgNumToPrint = this.pageSetupField.spinnerEndPgNum.getSelection();
    }
  }
