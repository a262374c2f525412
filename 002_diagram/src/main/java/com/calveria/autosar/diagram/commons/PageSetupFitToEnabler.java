/*
 * Puts the dialog into fit-to-pages editing. It enables the total rows and columns fields and
 * their labels and disables the scale value field and its label, the reverse of the adjust-to
 * enabler.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class PageSetupFitToEnabler implements Listener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupFitToEnabler(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    /**
     * Only changes which widgets are enabled; the print method itself is set by the fit-to
     * selection listener.
     */
    public void handleEvent(Event e) {
      this.pageSetupField.textTotalRows.setEnabled(true);
      this.pageSetupField.labelFitToRowsDsc.setEnabled(true);
      this.pageSetupField.textTotalColumns.setEnabled(true);
      this.pageSetupField.labelFitToColsDsc.setEnabled(true);
      this.pageSetupField.textScaleValue.setEnabled(false);
      this.pageSetupField.labelScaleValue.setEnabled(false);
    }
  }
