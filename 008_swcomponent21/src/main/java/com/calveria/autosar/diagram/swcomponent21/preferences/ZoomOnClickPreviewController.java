/*
 * A preview diagram controller whose mouse-up toggles zoom. At zoom 1 it switches to fit-to-page.
 * At any other zoom it sets zoom to 1 and moves the window origin around the clicked point, using
 * bounds from the editor's preview controller.
 */
package com.calveria.autosar.diagram.swcomponent21.preferences;

import com.calveria.autosar.diagram.emf.preview.PreviewDiagramController;
import com.calveria.swt.diagrams.Diagram;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;

class ZoomOnClickPreviewController extends PreviewDiagramController {
	/**
	 * Its previewDiagramController supplies both the element bounds and the visible-area bounds
	 * used on click.
	 */
	final PreferencePage.SWCElementsPropertiesEditor editor;

	ZoomOnClickPreviewController(
			PreferencePage.SWCElementsPropertiesEditor editor,
			Diagram diagram, int w, float zoom, Control c) {
		super(diagram, w, zoom, c);
		this.editor = editor;
	}

	protected void addMouseListener() {
		control.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if (!zoomActive) {
					return;
				}
				if (zoom == 1) {
					setFitToPageZoom();
					zoomOrScrollChanged();
				} else {
					// The previous zoom is kept so that pixel click coordinates can be turned into
					// diagram units.
					oldZoom = zoom;
					zoom = 1.0f;

					// Bounds are [minX, minY, maxX, maxY], and zero width or height counts as
					// empty.
					float[] rectangle = diagram
							.getElementsBounds(editor.previewDiagramController);
					// if rectangle empty then return
					if (rectangle[0] >= rectangle[2]
							|| rectangle[1] >= rectangle[3]) {
						return;
					}
					float[] r = editor.previewDiagramController
							.getVisibleAreaBounds();
					float rwidth = r[2] - r[0];
					float rheight = r[3] - r[1];

					// For example, a click at x=200 with oldZoom 0.5 gives cx=400.
					float cx = (float) (e.x / oldZoom);
					float cy = (float) (e.y / oldZoom);

					float[] rec = new float[2];
					// Subtracting half the scaled visible size places the clicked point at the
					// view's center.
					rec[0] = cx - ((rwidth * oldZoom) / 2.0f);
					rec[1] = cy - ((rheight * oldZoom) / 2.0f);

					oldWindowOrigin[0] = windowOrigin[0];
					oldWindowOrigin[1] = windowOrigin[1];
					windowOrigin[0] = rec[0];
					windowOrigin[1] = rec[1];
					zoomOrScrollChanged();
				}

			}
		});
	}
}
