/*
 * A dialog field that lets the user pick one of the diagram's layouts. createWidgets builds a
 * two-column grid holding the current layout's name, a list of all layout names and a canvas that
 * previews the chosen layout's image. Selecting a list entry records its index, calls the
 * inherited propertyChanged and redraws the preview. validate reports an error until a selection
 * exists, and getNewLayoutIndex gives the chosen index to the caller.
 */
package com.calveria.autosar.diagram.layout;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.eclipse.dialogs.Field;
import com.calveria.eclipse.dialogs.IFactory;
import com.calveria.swt.diagrams.EditingContext;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * LayoutField class.
 */
public class LayoutField extends Field 
{
	private EditingContext	context;
    private Composite composite;
    private Label currentLayout;
    private Canvas previewLayout;
    private List newLayout;
    private Label selectLayout;
    private Label currentLayoutText;
    
    /**
     * Stays -1 until the user selects an entry, and validate treats -1 as no selection; any other
     * value is an index into the diagram's layout list.
     */
    private int newLayoutIndex = -1;
    
    /**
     * Constructor
     * @param context.
     */
    public LayoutField(EditingContext context) {
    	this.context=context;
	}
    
    /**
     * Method return new layout index.
     * @return the new layout index.
     */
    public int getNewLayoutIndex()
    {
    	return this.newLayoutIndex;
    }
    
    /**
     * check that new layout index is -1 or not.
     * if the index is -1 error message will be displayed.
     */
    @Override
    public IMessageProvider validate() {
    	IMessageProvider msg = super.validate();
    	// The selection error is added only when base validation passed, so a message from super
    	// takes priority.
    	if( msg == null && this.newLayoutIndex == -1 )
    	{
    		msg = new IMessageProvider()
    		{
				public String getMessage() {
					return "Please select new layout to apply";
				}

				public int getMessageType() {
					return IMessageProvider.ERROR;
				}
    		};
    	}
    	return msg;
	}

    /**
     * create layout manager field 
     */
	public void createWidgets( Composite parent, IFactory factory ) {
		// Widgets are built once; later calls do nothing while composite is set, even with a
		// different parent.
		if (composite == null) {
			composite = new Composite(parent, SWT.NULL);
			{
			    GridLayout compositeLayout = new GridLayout();
			    compositeLayout.numColumns = 2;
			    compositeLayout.horizontalSpacing = 10;
			    composite.setLayout(compositeLayout);
			}
			
			final java.util.List<ILayout> layouts = ((ABDiagram)this.context.getDiagram()).getLayouts();
			String items[] = new String[layouts.size()];
			for(int i=0; i<layouts.size(); i++)
				items[i] = layouts.get(i).getName();
			// The first layout is shown as the current one, so the diagram must offer at least one
			// layout or reading items[0] fails.
			String currentLayoutData = items[0];

			{
				currentLayout = new Label(composite, SWT.NULL);
				GridData currentLayoutLData = new GridData();
				currentLayoutLData.verticalAlignment = GridData.BEGINNING;
				currentLayout.setLayoutData(currentLayoutLData);
				currentLayout.setText("Current layout:");
			}
			{
				GridData previewLayoutLData = new GridData();
				previewLayoutLData.widthHint = 280;
				previewLayoutLData.grabExcessVerticalSpace = true;
				previewLayoutLData.grabExcessHorizontalSpace = true;
				previewLayoutLData.verticalAlignment = GridData.FILL;
				// Spanning four rows keeps the preview in the second column, beside the label,
				// current-name text, prompt and list that stack in the first column.
				previewLayoutLData.verticalSpan = 4;
				previewLayout = new Canvas(composite, SWT.BORDER);
				previewLayout.setLayoutData(previewLayoutLData);
				previewLayout.addPaintListener(new PaintListener()
				{
					public void paintControl(PaintEvent e)
					{
						Image img = layouts.get(0).getImage();
						// Index 0 and no selection (-1) both fall back to the first layout's
						// image, so only a selection above 0 changes it.
						if( newLayout.getSelectionIndex() > 0 )
							img = layouts.get(newLayout.getSelectionIndex()).getImage();
						if( img != null )
						{
							int destX      = 0;
							int destY      = 0;
							// The target box is 280 by 226 pixels, and each axis is handled on its
							// own: a smaller image is centred at its natural size, a larger one is
							// scaled to the box. For a 200-wide image, destX = (280-200)/2 = 40
							// and the drawn width stays 200.
							int destWidth  = 280;
							int destHeight = 226;
							
							int imgWidth = img.getBounds().width;
							int imgHeight = img.getBounds().height;
							
							if( imgWidth < destWidth )
							{
								destX = (destWidth - imgWidth)/2;
								destWidth = imgWidth;
							}
							if( imgHeight < destHeight )
							{
								destY = (destHeight - imgHeight)/2;
								destHeight = imgHeight;
							}
							
							// Draws the whole source image into the computed rectangle, which
							// scales it on any axis where it exceeded the box.
							e.gc.drawImage(img, 0, 0, imgWidth, imgHeight, destX, destY, destWidth, destHeight);
						}
					}
				});
			}
			{
				Font textFont = this.context.getResources().getFont(new FontData("Tahoma", 8, SWT.BOLD));
				Color textColor = this.context.getResources().getSystemColor(SWT.COLOR_BLUE);
				
				GridData currentLayoutTextLData = new GridData();
				currentLayoutTextLData.horizontalAlignment = GridData.END;
				currentLayoutTextLData.verticalAlignment = GridData.BEGINNING;
				currentLayoutTextLData.widthHint = 100;
				currentLayoutTextLData.heightHint = 28;
				currentLayoutText = new Label(composite, SWT.WRAP);
				currentLayoutText.setLayoutData(currentLayoutTextLData);
				currentLayoutText.setForeground(textColor);
				currentLayoutText.setFont(textFont);
				currentLayoutText.setSize(100, 28);
				currentLayoutText.setText(currentLayoutData);
			}
			{
				selectLayout = new Label(composite, SWT.NULL);
				GridData selectLayoutLData = new GridData();
				selectLayout.setLayoutData(selectLayoutLData);
				selectLayout.setText("Select new layout:");
			}
			{
				newLayout = new List(composite, SWT.SINGLE | SWT.BORDER);
				GridData newLayoutLData = new GridData();
				newLayoutLData.widthHint = 102;
				newLayoutLData.heightHint = 154;
				newLayoutLData.verticalAlignment = GridData.BEGINNING;
				newLayout.addSelectionListener(new SelectionListener()
				{
					public void widgetSelected(SelectionEvent e)
					{
						// The index is stored before propertyChanged runs, so listeners and
						// validate see the new selection; the redraw then paints the chosen image.
						newLayoutIndex = newLayout.getSelectionIndex();
						propertyChanged("list",1,2);
						previewLayout.redraw();
					}					
					public void widgetDefaultSelected(SelectionEvent e) {}
				});
				// Items follow the order of getLayouts(), so a list index maps directly to a
				// layout in that list.
				newLayout.setItems(items);
				newLayout.setLayoutData(newLayoutLData);
			}
		}
	}
}
