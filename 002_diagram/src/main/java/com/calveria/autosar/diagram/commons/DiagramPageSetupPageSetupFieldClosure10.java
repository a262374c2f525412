package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class DiagramPageSetupPageSetupFieldClosure10 implements SelectionListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    DiagramPageSetupPageSetupFieldClosure10(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    /**
     * Changes the current setting of the <code>collate</code> attribute.
     */
    public void widgetSelected(SelectionEvent e) {
      this.pageSetupField.collate = this.pageSetupField.buttonCollate.getSelection();
    }

    /**
     * Does nothing.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }
  }
