/*
 * Makes a click on the preference preview diagram switch between fit-to-page zoom and full zoom of
 * 1. When zooming in, it centres the view on the clicked point. It reads bounds from the editor's
 * preview controller and changes the zoom, origin and saved old values inherited from
 * PreviewDiagramController, then calls zoomOrScrollChanged.
 */
package com.calveria.autosar.diagram.topology21.preferences;

import com.calveria.autosar.diagram.emf.preview.PreviewDiagramController;
import com.calveria.swt.diagrams.Diagram;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;

class ZoomOnClickPreviewController extends PreviewDiagramController
{
	/**
	 * Its previewDiagramController supplies the element and visible-area bounds.
	 */
	final PreferencePage.Topo21ElementsPropertiesEditor editor;
	
	ZoomOnClickPreviewController(PreferencePage.Topo21ElementsPropertiesEditor editor, Diagram diagram, int shading, float zoom, Control control)
	{
		super(diagram, shading, zoom, control);
		this.editor = editor;
	}
	
	@Override
	protected void addMouseListener()
	{
		control.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent evt)
			{
				if (zoomActive)
				{
					if (zoom == 1)
					{
						setFitToPageZoom();
						zoomOrScrollChanged();
					} 
					else
					{
						oldZoom = zoom;
						zoom = 1;											
						float[] bound = diagram.getElementsBounds(editor.previewDiagramController);
						// Bounds are read as left, top, right, bottom; zero width or height means
						// there are no elements.
						if(bound[0] >= bound[2] || bound[1] >= bound[3])
						{
							//do nothing when the elements bounds are empty
							return;
						}
						float[] windowBound = editor.previewDiagramController.getVisibleAreaBounds();
						float windowWidth = windowBound[2] - windowBound[0];
						float windowHeight = windowBound[3] - windowBound[1];
						// Example: a click at x 200 with oldZoom 0.5 gives containerX 400; with a
						// visible width of 600, commonX is 400 - 0.5*600/2 = 250.
						float containerX = evt.x / oldZoom;
						float containerY = evt.y / oldZoom;
						float commonX = (containerX - ((oldZoom * windowWidth) / 2f));
						float commonY = (containerY - ((oldZoom * windowHeight) / 2f));
						float[] point = new float[2];
						point[0] = commonX;
						point[1] = commonY;
						
						// The current origin is saved before it is overwritten.
						oldWindowOrigin[0] = windowOrigin[0];
						oldWindowOrigin[1] = windowOrigin[1];
						windowOrigin[0] = point[0];
						windowOrigin[1] = point[1];
						zoomOrScrollChanged();
					}
				}
			}
		});
	}	
}
