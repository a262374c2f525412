package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DiagramPageSetupPageSetupFieldClosure5 implements Listener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    DiagramPageSetupPageSetupFieldClosure5(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void handleEvent(Event e) {
      this.pageSetupField.spinnerStartPgNum.setEnabled(false);
      this.pageSetupField.spinnerEndPgNum.setEnabled(false);
      this.pageSetupField.scope = 0;
      
      this.pageSetupField.startPgNumToPrint = 1;
      this.pageSetupField.endPgNumToPrint = this.pageSetupField.totalColumns * this.pageSetupField.totalRows;
    }
  }
