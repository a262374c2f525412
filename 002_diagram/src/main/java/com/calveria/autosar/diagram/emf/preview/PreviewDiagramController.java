package com.calveria.autosar.diagram.emf.preview;

import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.geometry.Geometry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;

public class PreviewDiagramController extends DiagramController {
	/** Flag indicating if zoom is active		 */
	public boolean zoomActive=false;
	/** Value of zoom level after leave "fit all elements" 		 */
	public float oldZoom=0;
	/** old position of diagram on window		 */
	public float[] oldWindowOrigin={0,0};
	/**
	 * Constructor
	 * @param diagram	
	 * @param drawMode
	 * @param zoom
	 * @param control
	 */
	public PreviewDiagramController(Diagram diagram, int drawMode, float zoom,
			Control control) {
		super(diagram, drawMode, zoom, control);
	}

	/**
	 * Method to access variable zoomActive		
	 * @return
	 */
	public boolean isZoomActive() {return zoomActive;}

	/**
	 * Init user controls 	
	 */
	public void initControl(Control control) {
		this.control=control;
		if (control!=null) {
			addPaintListener();
			addMouseListener();
			addMiscListeners();
			if (control instanceof Scrollable) {
				addScrollListeners((Scrollable)control);
			}
		}
	}
	
    /**
     * The order matters: fresh bounds, then the matrix from the new zoom and origin, then a full
     * repaint, then scroll bars.
     */
    public void refreshView() {
        getDiagram().invalidateBounds();
        updateTransformationMatrix();
        invalidateRectangle(null);
        updateScrollBars();
    }

	/**
	 * Add scroll listeners (on scroll bars)
	 * @param canvas
	 */
	protected void addScrollListeners(final Scrollable canvas) 
	{
		/* Horizontal scroll bar */
		final ScrollBar hBar = canvas.getHorizontalBar();
		if (hBar != null) {
			hBar.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
					float[] totalBounds = getTotalBoundsForScrolling();
					// The scroll bar selection is an offset from the left edge of the scrollable
					// bounds.
					windowOrigin[0] = totalBounds[0] + hBar.getSelection();
					refreshView();
				}
			});
		}

		/* Vertical scroll bar */
		final ScrollBar vBar = canvas.getVerticalBar();
		if (vBar != null) {
			vBar.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
					float[] totalBounds = getTotalBoundsForScrolling();
					windowOrigin[1] = totalBounds[1] + vBar.getSelection();
					refreshView();
				}
			});
		}

		/* Mouse scroll wheel -- scrolls horizontally if shift key down */
		if (hBar != null) {
			canvas.addMouseWheelListener(new MouseWheelListener() {
				public void mouseScrolled(MouseEvent ev) {
					if ((ev.stateMask & SWT.SHIFT) != 0) {
						// A positive wheel count moves left by one increment.
						boolean wheelUp = ev.count > 0;
						windowOrigin[0] = Math.round(hBar.getSelection()
								+ (wheelUp? -hBar.getIncrement() : hBar.getIncrement())
							);
						refreshView();
					}
				}
			});
		}
	}

    /** 
     * Add mouse listener 
     */
	protected void addMouseListener() 
	{
		control.addMouseListener(
			new MouseAdapter() {
				public void mouseUp(MouseEvent ev) {
					if (!zoomActive) return;
					// Clicking toggles between two states. At 100% it restores the saved fit zoom
					// and origin; otherwise it saves them and shows 100% from the top-left corner
					// of the elements.
					if (zoom==1) {
						zoom=oldZoom;
						windowOrigin[0]=oldWindowOrigin[0];
						windowOrigin[1]=oldWindowOrigin[1];
						zoomOrScrollChanged();
					}
					else {
						oldZoom=zoom;
						zoom=1;
					    float[] rectangle = diagram.getElementsBounds(PreviewDiagramController.this);
					    // When there are no element bounds, the origin is left as it is and
					    // nothing is repainted, but zoom has already been set to 1.
					    if (rectangle[0]>=rectangle[2]||rectangle[1]>=rectangle[3]) return;
					    oldWindowOrigin[0]=windowOrigin[0];
					    oldWindowOrigin[1]=windowOrigin[1];
					    windowOrigin[0] = rectangle[0];
					    windowOrigin[1] = rectangle[1];
						zoomOrScrollChanged();
					}				    
				}
			}
		);
	}

	/**
	 * Add dispose listener
	 */
	protected void addMiscListeners() {
		control.addDisposeListener(
				new DisposeListener() {
				public void widgetDisposed(DisposeEvent ev) {
					dispose();
				}
			}
		);
	}

	/**
	 * Make zoom to 100%. Then adjust window origin to show all elements on window  	 
	 */
	public void setFitToPageCenterZoom() 
	{
		zoom=1;
		float[] rectangle = diagram.getElementsBounds(this);
	    if (rectangle[0]>=rectangle[2]||rectangle[1]>=rectangle[3]) return;
        // The bounds are copied so that adding the 5-unit margin does not change the array the
        // diagram returned.
        rectangle=Geometry.copyPoints(rectangle);
        Geometry.expandRectangle(rectangle,5F,5F);
		float[] visibleBounds={control.getBounds().x,control.getBounds().y,control.getBounds().width,control.getBounds().height};
		float boundW=visibleBounds[2];
		float boundH=visibleBounds[3];
		float diagramW=rectangle[2]-rectangle[0];
		float diagramH=rectangle[3]-rectangle[1];
		float zoomx=zoom*boundW/diagramW;
		float zoomy=zoom*boundH/diagramH;
		// A width and height of zero give NaN, and tiny ratios fall back to the current zoom of 1.
		// A zero diagram size in only one direction gives Infinity, which min then skips.
		if (Float.isNaN(zoomx)||zoomx<0.001D) 
			zoomx=zoom;
		if (Float.isNaN(zoomy)||zoomy<0.001D) 
			zoomy=zoom;
		float zoom_temp=Math.min(zoomx,zoomy);
		// The view is only ever shrunk to fit and never enlarged past 100%. zoomActive is only set
		// here, never cleared.
		if (zoom_temp<1) {
			zoom=zoom_temp;
			zoomActive=true;
		}
		else zoom=1;
		// Centers the padded element bounds in the control: the origin is the left edge minus half
		// the visible width in diagram units plus half the diagram width. For example, bounds
		// 100..300 (width 200), a visible width of 400 and zoom 1 give an origin of 100-200+100=0,
		// which puts the center at 200.
		windowOrigin[0]=rectangle[0]-boundW/(2*zoom)+diagramW/2;
	    windowOrigin[1]=rectangle[1]-boundH/(2*zoom)+diagramH/2;
	    refreshView();
	}

	/**
	 * Update zoom to fit diagram in the window
	 */
	@Override
	public void setFitToPageZoom () {
	    super.setFitToPageZoom();
        // Zoom mode counts as active only when fitting had to shrink the diagram.
        zoomActive = zoom<1;
	}

    /**
     * Recalculate the currently applied zoom in the preview window to fit it as best as possible
     */
    public void recalculateZoom()
    {
        // Bounds are invalidated first so that the changed diagram is measured again.
        getDiagram().invalidateBounds();
        
        if(!zoomActive)
        {
            setFitToPageCenterZoom();
            updateZoomScrollIndicators();
            return;
        }
        
        float[] rectangle = diagram.getElementsBounds(this);
        
        float[] visibleBounds={control.getBounds().x,control.getBounds().y,control.getBounds().width,control.getBounds().height};
        float boundW=visibleBounds[2];
        float boundH=visibleBounds[3];
        
        float diagramW=rectangle[2]-rectangle[0];
        float diagramH=rectangle[3]-rectangle[1];
        
        // There is no margin here, and the fallback ratio is 1 rather than the current zoom.
        float zoomx=boundW/diagramW;
        float zoomy=boundH/diagramH;
        if (Float.isNaN(zoomx)||zoomx<0.001D)
            zoomx=1;
        if (Float.isNaN(zoomy)||zoomy<0.001D)
            zoomy=1;
        
        float zoom_temp=Math.min(zoomx,zoomy);
        if (zoom_temp>=1)
        {
            // Whole diagram fits on preview pane at 100% zoom
            // Disable zoom
            zoomActive=false;
            zoom=1;
            
            windowOrigin[0]=rectangle[0]-boundW/(2*zoom)+diagramW/2;
            windowOrigin[1]=rectangle[1]-boundH/(2*zoom)+diagramH/2;
            
            updateZoomScrollIndicators();
        }
        else
        {
            // Zoom active. Recalculate one!
            zoomActive=true;
            
            // While zoom is active, a zoom of 1 means the user has toggled to 100%. That view is
            // kept, and only the saved fit zoom and centered origin are refreshed for the next
            // click.
            if(zoom == 1)
            {
                // It can't be fit to the whole area as for now (because the zoom would be 1), but since the
                // diagram has changed it might fit by zooming out. Recalculate zoom!
                // Move the diagram to upper left
                windowOrigin[0]=rectangle[0];
                windowOrigin[1]=rectangle[1];
                
                // 100% zoom becomes old zoom when "zoom to fit" is applied
                oldZoom = zoom_temp;
                
                // When changing mode from 1/1 zoom to "zoom to fit", the current window origin
                // should be saved to old window origin
                oldWindowOrigin[0] = rectangle[0] - boundW / (2*oldZoom) + diagramW / 2;
                oldWindowOrigin[1] = rectangle[1] - boundH / (2*oldZoom) + diagramH / 2;
            }
            else
            {
                // Recalculate zoom
                zoom=zoom_temp;
                
                windowOrigin[0]=rectangle[0]-boundW/(2*zoom)+diagramW/2;
                windowOrigin[1]=rectangle[1]-boundH/(2*zoom)+diagramH/2;
                
                updateZoomScrollIndicators();
            }
        }
        refreshView();
    }
}
