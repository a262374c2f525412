/*
 * Shows a chosen page in the preview. On each spinner change it stores the spinner value as
 * previewPgNum and repaints the canvas.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class PageSetupPreviewPageListener implements SelectionListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupPreviewPageListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    /**
     * Sets the page number in the preview.
     */
    public void widgetSelected(SelectionEvent e) {
      // Shares previewPgNum with the show-one and show-all listeners; the show-all listener writes
      // 0 here instead of a spinner value.
      this.pageSetupField.previewPgNum = this.pageSetupField.spinnerPgNum.getSelection();
      this.pageSetupField.canvasPreview.redraw();
    }

    /**
     * Does nothing.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }
  }
