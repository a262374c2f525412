/*
 * Recomputes the page column count from getNumberOfPageColumns whenever the columns field changes,
 * then repaints the preview and refreshes the printing information label.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PageSetupTotalColumnsListener implements ModifyListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupTotalColumnsListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void modifyText(ModifyEvent e) {
      // number of column changed -> update number of columns
      this.pageSetupField.totalColumns = this.pageSetupField.getNumberOfPageColumns();
      // Runs after totalColumns is stored, so the preview and any later columns-times-rows page
      // count use the new value.
      this.pageSetupField.canvasPreview.redraw();
      this.pageSetupField.labelInfo.setText(this.pageSetupField.getPrintingInformation());
    }
  }
