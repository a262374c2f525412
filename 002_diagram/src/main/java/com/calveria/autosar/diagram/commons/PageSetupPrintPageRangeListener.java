/*
 * Switches printing to a page range. It sets the scope to PAGE_RANGE, enables the start and end
 * spinners, and copies their current values into the range.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.printing.PrinterData;

class PageSetupPrintPageRangeListener implements Listener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupPrintPageRangeListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void handleEvent(Event e) {
      this.pageSetupField.scope = PrinterData.PAGE_RANGE;
      this.pageSetupField.spinnerStartPgNum.setEnabled(true);
      this.pageSetupField.spinnerEndPgNum.setEnabled(true);
      // Copied now because the start and end page listeners only fire on later spinner changes.
      // Without this, the range left by the print-all listener would remain.
      this.pageSetupField.startPgNumToPrint = this.pageSetupField.spinnerStartPgNum.getSelection();
      this.pageSetupField.endPgNumToPrint = this.pageSetupField.spinnerEndPgNum.getSelection();
    }
  }
