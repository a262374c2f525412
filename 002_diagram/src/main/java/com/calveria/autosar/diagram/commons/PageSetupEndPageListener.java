/*
 * Copies the end page spinner into endPgNumToPrint each time the spinner changes. The print-all
 * and page-range listeners also write this field, so the value from whichever event ran last is
 * kept.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class PageSetupEndPageListener implements SelectionListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupEndPageListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    /**
     * Sets the ending page number for a page range selection.
     */
    public void widgetSelected(SelectionEvent e) {
      // Only the end of the range is set here; the start is kept by the start page listener.
      this.pageSetupField.endPgNumToPrint = this.pageSetupField.spinnerEndPgNum.getSelection();
    }

    /**
     * Does nothing.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }
  }
