/*
 * Switches printing to all pages. It disables the start and end spinners, sets the scope to
 * ALL_PAGES, and sets the range to run from page 1 to the total page count.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.printing.PrinterData;

class PageSetupPrintAllListener implements Listener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupPrintAllListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void handleEvent(Event e) {
      this.pageSetupField.spinnerStartPgNum.setEnabled(false);
      this.pageSetupField.spinnerEndPgNum.setEnabled(false);
      this.pageSetupField.scope = PrinterData.ALL_PAGES;
      
      this.pageSetupField.startPgNumToPrint = 1;
      // Total pages is columns times rows, so 3 columns by 2 rows gives an end page of 6.
      this.pageSetupField.endPgNumToPrint = this.pageSetupField.totalColumns * this.pageSetupField.totalRows;
    }
  }
