/*
 * Copies the start page spinner into startPgNumToPrint on each change, without a redraw. The
 * print-all and page-range listeners also write this field, so the value from whichever event ran
 * last is kept.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class PageSetupStartPageListener implements SelectionListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupStartPageListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    /**
     * Sets the starting page number for a page range selection.
     */
    public void widgetSelected(SelectionEvent e) {
      this.pageSetupField.startPgNumToPrint = this.pageSetupField.spinnerStartPgNum.getSelection();
    }

    /**
     * Does nothing.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }
  }
