/*
 * Sends each paint of the preview canvas to displayPreview with the event's graphics context, so
 * each redraw() call in the other listeners ends up there.
 */
package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

class PageSetupPreviewPainter implements PaintListener {
    final DiagramPageSetup.PageSetupField pageSetupField;

    PageSetupPreviewPainter(DiagramPageSetup.PageSetupField pageSetupField) {
      this.pageSetupField = pageSetupField;
    }

    public void paintControl(PaintEvent e) {
      this.pageSetupField.displayPreview(e.gc);
    }
  }
