/*
 * Selects fit-to-pages printing by setting the shared print method, then repaints the preview and
 * refreshes the printing information text.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class PageSetupFitToListener implements SelectionListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupFitToListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void widgetSelected(SelectionEvent e) {
      // Counterpart of the custom-scale listener; the two write different constants into the same
      // printMethod field.
      this.pageSetupField.printMethod = DiagramPageSetup.PRINT_METHOD_FIT_TO_PAGES;
      this.pageSetupField.canvasPreview.redraw();
      this.pageSetupField.labelInfo.setText(this.pageSetupField.getPrintingInformation());
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }
  }
