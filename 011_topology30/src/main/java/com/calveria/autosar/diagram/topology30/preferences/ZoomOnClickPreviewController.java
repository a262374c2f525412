/*
 * Preview controller whose mouse listener changes zoom on each button release. At zoom 1 it fits
 * the page; at any other zoom it sets zoom to 1 and moves the window origin around the click,
 * using bounds from the editor's preview controller.
 */
package com.calveria.autosar.diagram.topology30.preferences;

import com.calveria.autosar.diagram.emf.preview.PreviewDiagramController;
import com.calveria.swt.diagrams.Diagram;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;

class ZoomOnClickPreviewController extends PreviewDiagramController
{
	final PreferencePage.Topo3xElementsPropertiesEditor editor;
	
	ZoomOnClickPreviewController(PreferencePage.Topo3xElementsPropertiesEditor editor,
			Diagram diagram, int style, float initialZoom, Control control)
	{
		super(diagram, style, initialZoom, control);
		this.editor = editor;
	}

	@Override
	protected void addMouseListener()
	{
		control.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent ev)
			{
				// Releases are ignored while the inherited zoomActive flag is false.
				if(!zoomActive)
					return;
				if(zoom == 1)
				{
					setFitToPageZoom();
					zoomOrScrollChanged();
				} else
				{
					oldZoom = zoom;
					zoom = 1.0f;
					float rectangle[] = diagram.getElementsBounds(editor.previewDiagramController);
					// Bounds are read as min x, min y, max x, max y; zero or negative width or
					// height stops here.
					if(rectangle[0] >= rectangle[2] || rectangle[1] >= rectangle[3])
						return;
					float visibleRect[] = editor.previewDiagramController.getVisibleAreaBounds();
					float visibleRectWidth = visibleRect[2] - visibleRect[0];
					float visibleRectHeight = visibleRect[3] - visibleRect[1];
					float contentZoomX = ev.x / oldZoom;
					float contentZoomY = ev.y / oldZoom;
					float rec[] = new float[2];
					// Example: a click at x 200 with oldZoom 2 gives 100, and a visible width of
					// 50 gives origin x 100 - 50*2/2 = 50.
					rec[0] = contentZoomX - visibleRectWidth * oldZoom / 2;
					rec[1] = contentZoomY - visibleRectHeight * oldZoom / 2;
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
