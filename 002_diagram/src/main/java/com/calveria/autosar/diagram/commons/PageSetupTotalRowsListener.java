/*
 * Recomputes the page row count from getNumberOfPageRows whenever the rows field changes, then
 * repaints the preview and refreshes the printing information label.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PageSetupTotalRowsListener implements ModifyListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupTotalRowsListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void modifyText(ModifyEvent e) {
      // number of rows changed -> update number of rows
      this.pageSetupField.totalRows = this.pageSetupField.getNumberOfPageRows();
      // Runs after totalRows is stored, so the preview and any later columns-times-rows page count
      // use the new value.
      this.pageSetupField.canvasPreview.redraw();
      this.pageSetupField.labelInfo.setText(this.pageSetupField.getPrintingInformation());
    }
  }
