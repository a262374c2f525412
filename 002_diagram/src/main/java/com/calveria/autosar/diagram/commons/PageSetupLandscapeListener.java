/*
 * Sets landscape orientation using the SWT PrinterData constant, then repaints the preview and
 * updates the printing information label.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.printing.PrinterData;

class PageSetupLandscapeListener implements SelectionListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupLandscapeListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void widgetSelected(SelectionEvent e) {
      // The portrait listener writes PrinterData.PORTRAIT into the same field. Each listener only
      // sets its own value, so selecting the same choice again leaves the orientation unchanged.
      this.pageSetupField.orientation = PrinterData.LANDSCAPE;
      this.pageSetupField.canvasPreview.redraw();
      this.pageSetupField.labelInfo.setText(this.pageSetupField.getPrintingInformation());
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }
  }
