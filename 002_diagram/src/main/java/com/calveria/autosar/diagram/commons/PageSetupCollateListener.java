/*
 * Copies the collate check box state into the shared page setup whenever the box is selected.
 * Unlike the layout listeners, it triggers no preview redraw or info label update.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class PageSetupCollateListener implements SelectionListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupCollateListener(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    /**
     * Changes the current setting of the <code>collate</code> attribute.
     */
    public void widgetSelected(SelectionEvent e) {
      // Reads the button state instead of toggling, so the stored flag follows the check box even
      // if events are missed or repeated.
      this.pageSetupField.collate = this.pageSetupField.buttonCollate.getSelection();
    }

    /**
     * Does nothing.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }
  }
