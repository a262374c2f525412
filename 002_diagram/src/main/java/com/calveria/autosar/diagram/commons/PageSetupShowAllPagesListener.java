/*
 * Switches the preview to showing all pages. It disables the page spinner, stores 0 as the preview
 * page number, and repaints the canvas.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class PageSetupShowAllPagesListener implements SelectionListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupShowAllPagesListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    /**
     * Resets the page number in the preview.
     */
    public void widgetSelected(SelectionEvent e) {
      this.pageSetupField.spinnerPgNum.setEnabled(false);
      // 0 is the value this dialog stores for all-pages mode; the show-one listener replaces it
      // with the spinner value.
      this.pageSetupField.previewPgNum = 0;
      this.pageSetupField.canvasPreview.redraw();
    }

    /**
     * Does nothing.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }
  }
