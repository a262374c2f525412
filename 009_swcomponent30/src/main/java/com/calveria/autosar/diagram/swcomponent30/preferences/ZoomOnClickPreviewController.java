/*
 * Preview controller that keeps a link to its preferences editor, whose previewDiagramController
 * supplies the bounds the zoom listener reads. It overrides addMouseListener so that clicks on the
 * control toggle zoom.
 */
package com.calveria.autosar.diagram.swcomponent30.preferences;

import com.calveria.autosar.diagram.emf.preview.PreviewDiagramController;
import com.calveria.swt.diagrams.Diagram;

import org.eclipse.swt.widgets.Control;

class ZoomOnClickPreviewController extends PreviewDiagramController {
    final PreferencePage.SWCElementsPropertiesEditor editor;

    ZoomOnClickPreviewController(PreferencePage.SWCElementsPropertiesEditor swcElementsPropertiesEditor,
            Diagram diagram, int align, float initialZoom, Control control) {
        super(diagram, align, initialZoom, control);
        // link to parent
        editor = swcElementsPropertiesEditor;
    }

    protected void addMouseListener() {
        control.addMouseListener(new ZoomMouseListener(this));
    }
}
