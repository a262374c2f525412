/*
 * Toggles horizontal centering of the printout on each selection event and repaints the preview;
 * the info label is left as it is.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class PageSetupHorizontalCenteringListener implements SelectionListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupHorizontalCenteringListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void widgetSelected(SelectionEvent e) {
      // Flips the stored flag instead of reading the button, so the flag matches the control only
      // if each selection reaches this method exactly once.
      this.pageSetupField.horizontalCentering = !this.pageSetupField.horizontalCentering;
      this.pageSetupField.canvasPreview.redraw();
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }
  }
