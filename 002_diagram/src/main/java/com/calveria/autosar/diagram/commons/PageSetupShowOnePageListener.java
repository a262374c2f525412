/*
 * Switches the preview to a single page by enabling the page spinner and taking its current value.
 * It is the counterpart of the show-all listener.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class PageSetupShowOnePageListener implements SelectionListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupShowOnePageListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    /**
     * Enables the page spinner and sets the page number in the preview.
     */
    public void widgetSelected(SelectionEvent e) {
      this.pageSetupField.spinnerPgNum.setEnabled(true);
      // Read here because the preview page listener only fires on spinner changes. Without this,
      // the 0 left by show-all would stay until the spinner moved.
      this.pageSetupField.previewPgNum = this.pageSetupField.spinnerPgNum.getSelection();
      this.pageSetupField.canvasPreview.redraw();
    }

    /**
     * Does nothing.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }
  }
