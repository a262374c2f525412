/*
 * Handles mouse-up on a preview that has zoomActive set, toggling its zoom. At zoom 1.0 a click
 * returns to fit-to-page; at any other zoom it switches to 1.0 and recentres the window origin on
 * the clicked point. It writes the controller's zoom, oldZoom and window-origin fields directly,
 * then calls zoomOrScrollChanged to apply them.
 */
package com.calveria.autosar.diagram.swcomponent30.preferences;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Toggles the preview between fit-to-page and 100% zoom on mouse up.
 */
class ZoomMouseListener extends MouseAdapter {
    final ZoomOnClickPreviewController controller;

    ZoomMouseListener(ZoomOnClickPreviewController previewController) {
        controller = previewController;
    }

    public void mouseUp(MouseEvent ev) {
        if (!controller.zoomActive)
            return;
        if (controller.zoom == 1.0f) {
            controller.setFitToPageZoom();
            controller.zoomOrScrollChanged();
        } else {
            controller.oldZoom = controller.zoom;
            controller.zoom = 1.0f;
            float[] Bounds = controller.diagram.getElementsBounds(controller.editor.previewDiagramController);
            // Only a diagram whose bounds have positive width and height is recentred; otherwise
            // zoom stays 1.0 with no origin change and no zoomOrScrollChanged call.
            if ((Bounds[0] < Bounds[2]) && (Bounds[1] < Bounds[3])) {
                float[] rect = controller.editor.previewDiagramController.getVisibleAreaBounds();
                float w = rect[2] - rect[0];
                float h = rect[3] - rect[1];
                float x = ev.x;
                x = x / controller.oldZoom;
                float y = ev.y;
                y = y / controller.oldZoom;
                float[] rec = {0.0f, 0.0f};
                // With oldZoom 0.5, a click at (100, 80) gives x=200, y=160; a 400 by 300 visible
                // area then gives origin (100, 85).
                rec[0] = x - w * controller.oldZoom / 2.0f;
                rec[1] = y - h * controller.oldZoom / 2.0f;
                controller.oldWindowOrigin[0] = controller.windowOrigin[0];
                controller.oldWindowOrigin[1] = controller.windowOrigin[1];
                controller.windowOrigin[0] = rec[0];
                controller.windowOrigin[1] = rec[1];
                controller.zoomOrScrollChanged();
            }
        }
    }
}
