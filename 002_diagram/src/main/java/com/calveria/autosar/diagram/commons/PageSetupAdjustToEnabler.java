/*
 * Puts the page setup dialog into custom-scale editing. When its event fires it disables the
 * fit-to row and column fields and their labels, and enables the scale value field and its label.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class PageSetupAdjustToEnabler implements Listener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupAdjustToEnabler(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    /**
     * The fit-to enabler sets the opposite enabled state on the same six widgets, so the two
     * switch between the input groups.
     */
    public void handleEvent(Event e) {
      this.pageSetupField.textTotalRows.setEnabled(false);
      this.pageSetupField.labelFitToRowsDsc.setEnabled(false);
      this.pageSetupField.textTotalColumns.setEnabled(false);
      this.pageSetupField.labelFitToColsDsc.setEnabled(false);
      this.pageSetupField.textScaleValue.setEnabled(true);
      this.pageSetupField.labelScaleValue.setEnabled(true);
    }
  }
