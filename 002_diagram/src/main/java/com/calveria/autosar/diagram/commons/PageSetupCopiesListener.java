/*
 * Mirrors the copies spinner into the shared copyCount on each selection change, without
 * repainting the preview or updating the info label.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class PageSetupCopiesListener implements SelectionListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupCopiesListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    /**
     * Changes the current setting of the number of copies to print.
     */
    public void widgetSelected(SelectionEvent e) {
      // Reads the spinner's current value rather than counting events, so each event simply
      // overwrites the stored count.
      this.pageSetupField.copyCount = this.pageSetupField.spinnerCopies.getSelection();
    }

    /**
     * Does nothing.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }
  }
