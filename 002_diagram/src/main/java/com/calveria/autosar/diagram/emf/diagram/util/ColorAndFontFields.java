/*
 * Builds a font, color and text-effect editor for the diagram element that is the primary
 * selection of an editing context, working on a clone of that element. The constructor seeds the
 * working text color, background color and font from the clone. createWidgets must then run once
 * to place the controls at fixed pixel positions and to build a preview diagram that shows the
 * clone. Every control listener leads to updateElementData, which copies the current choices into
 * the clone and invalidates it in the preview. Callers read the outcome through the getters and
 * isApplyForAll, and call dispose to free the two zoom cursors.
 */
package com.calveria.autosar.diagram.emf.diagram.util;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.emf.preview.PreviewDiagram;
import com.calveria.autosar.diagram.emf.preview.PreviewDiagramController;
import com.calveria.eclipse.dialogs.Field;
import com.calveria.eclipse.dialogs.IFactory;
import com.calveria.swt.SwtResources;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * The working values live in the color and font fields below, and the widgets only display them;
 * the clone receives them solely through updateElementData, so a getter can differ from the clone
 * until the next control event.
 */
public class ColorAndFontFields extends Field
{
    private final String regular = "Regular";
    private final String italic = "Italic";
    private final String bold = "Bold";
    private final String boldItalic = "Bold Italic";

    /**
     * Created in createWidgets; the size listeners call it without a null check, so they rely on
     * createWidgets having built the preview before any user input.
     */
    PreviewDiagramController previewDiagramController = null;
    private Composite propertiesComposite;
    private Label tFont;
    private Combo fontList;
    private Label lbFontStyle;
    private Combo fontStyle;
    private Label lbSize;
    private Combo size;
    private Group colorGroup;
    private Label lbtextColor_text;
    private Label lbtextColor;
    private Label lbBkcolor_text;
    private Label lbBkcolor;
    private Group effectGroup;
    private Button chkStrikeout;
    private Button chkUnderline;
    private Group previewGroup;
    private Canvas cvPreview;
    private Label lbZoom;
    private Button chkApplyToAll;

    /**
     * Working colors; null means the element had no color of that kind and none has been picked,
     * in which case updateElementData leaves that property of the clone as it is.
     */
    private Color textColor;
    private Color bkColor;
    /**
     * Working font; stays null until the element supplies one or getFontData creates the default.
     */
    private FontData fontData;

    private EditingContext context;
    
    /**
     * Mirrors the apply-to-all checkbox; when the checkbox is hidden it cannot be ticked, so this
     * stays false.
     */
    private boolean isApplyForAll = false;
    /**
     * Created in createWidgets from toolbar icons and released in dispose.
     */
    Cursor zoomInCursor = null;
    Cursor zoomOutCursor = null;
    
    /**
     * Clone of the primary selection; all edits and the preview use this copy.
     */
    private ABElement<?> element = null;
    
    public ColorAndFontFields(EditingContext context)
    {
        this.context = context;
        // The primary selection must be an ABElement or the cast throws ClassCastException; a null
        // selection passes the cast but fails on clone.
        element = ((ABElement<?>)context.getPrimarySelection()).clone();
        if (element.getProperties().getTextColor() != null)
        {
          // The stored color value is turned into an SWT Color through the context's resources.
          this.textColor = context.getResources().getColor(element.getProperties().getTextColor());  
        }
        if (element.getProperties().getBgColor() != null)
        {
          this.bkColor = context.getResources().getColor(element.getProperties().getBgColor());  
        }
        if (element.getProperties().getFontData() != null)
        {
            // Rebuilds the font from its string form, giving this editor its own FontData instance
            // that the font, size and style listeners mutate.
            this.fontData = new FontData(element.getProperties().getFontData().toString());
        }
    }

    /**
     * Null until createWidgets has run.
     */
    public Canvas getPreviewPanel()
    {
        return this.cvPreview;
    }
    
    /**
     * May be null when the element had no text color and the user has not picked one.
     */
    public Color getTextColor()
    {
        return this.textColor;
    }
    
    public Color getBkColor()
    {
        return this.bkColor;
    }
    
    public FontData getFontData()
    {
      // Lazily creates Tahoma, height 12, style 0 (SWT.NORMAL) and keeps it in the field, so after
      // the first call updateElementData also writes this default into the clone.
      if (this.fontData == null) {
        this.fontData = new FontData("Tahoma", 12, 0);
      }
      return this.fontData;
    }

    public boolean isUnderline()
    {
      // Reads the clone, which updateElementData keeps in step with the checkbox; before any edit
      // it reports the value copied from the selection.
      return element.getProperties().isUnderline();
    }
    
    public boolean isStrikeout()
    {
      return element.getProperties().isStrikeout();
    }
    
    /**
     * Must be called once before the user interacts: it creates the cursors, the preview
     * controller and every widget that updateElementData and the listeners read.
     */
    public void createWidgets(Composite composite, IFactory factory)
    {
        // Fixes the editor at 453 by 225 pixels when the parent lays out with a GridLayout.
        GridData composite1LData = new GridData();
        composite1LData.widthHint = 453;
        composite1LData.heightHint = 225;
        {
            propertiesComposite = new Composite(composite, SWT.NONE);
            FormLayout composite1Layout = new FormLayout();
            propertiesComposite.setLayout(composite1Layout);
            propertiesComposite.setLayoutData(composite1LData);
            
            SwtResources resource = SwtResources.getSharedInstance(SwtResources.class);

            
            // Hotspot at (5,5) of each icon; the images come from the shared resource registry,
            // while the cursors are created here and freed in dispose.
            this.zoomInCursor = new Cursor(composite.getDisplay(), resource.getImage("full/etool16/zoomplus.gif").getImageData(), 5,5);
            this.zoomOutCursor = new Cursor(composite.getDisplay(), resource.getImage("full/etool16/zoomminus.gif").getImageData(), 5,5);
            
            {
               // Effects
                this.effectGroup = new Group(propertiesComposite, SWT.NONE);
                FormLayout effectsLayout = new FormLayout();
                this.effectGroup.setLayout(effectsLayout);
                FormData effectsLData = new FormData();
                effectsLData.width = 175;
                effectsLData.height = 24;
                // FormAttachment(0, 1000, n) means 0/1000 of the parent plus n pixels, which is a
                // fixed offset of n pixels from the left or top edge; every control below is
                // placed this way.
                effectsLData.left =  new FormAttachment(0, 1000, 12);
                effectsLData.top =  new FormAttachment(0, 1000, 134);
                this.effectGroup.setLayoutData(effectsLData);
                this.effectGroup.setText("Effects");
                
                // Both effect checkboxes share this listener; it only triggers the copy, and
                // updateElementData reads the checked state from the buttons themselves.
                SelectionListener effectListener = new SelectionListener() {
                  public void widgetDefaultSelected(SelectionEvent e) {}
                  
                  public void widgetSelected(SelectionEvent e) {
                    updateElementData();
                  }
                };
                {
                    //Underline
                    this.chkUnderline = new Button(this.effectGroup, SWT.CHECK | SWT.LEFT);
                    FormData chbUnderlineLData = new FormData();
                    chbUnderlineLData.left =  new FormAttachment(0, 1000, 81);
                    chbUnderlineLData.top =  new FormAttachment(0, 1000, 4);
                    chbUnderlineLData.width = 73;
                    chbUnderlineLData.height = 16;
                    this.chkUnderline.setLayoutData(chbUnderlineLData);
                    this.chkUnderline.setText("Underline");
                    this.chkUnderline.addSelectionListener(effectListener);
                }
                {
                    //Strikeout
                    this.chkStrikeout = new Button(this.effectGroup, SWT.CHECK | SWT.LEFT);
                    FormData chkStrikeoutLData = new FormData();
                    chkStrikeoutLData.left =  new FormAttachment(0, 1000, 9);
                    chkStrikeoutLData.top =  new FormAttachment(0, 1000, 4);
                    chkStrikeoutLData.width = 66;
                    chkStrikeoutLData.height = 16;
                    this.chkStrikeout.setLayoutData(chkStrikeoutLData);
                    this.chkStrikeout.setText("Strikeout");
                    this.chkStrikeout.addSelectionListener(effectListener);
                }
                // Initial effect state
                this.chkUnderline.setSelection(element.getProperties().isUnderline());
                this.chkStrikeout.setSelection(element.getProperties().isStrikeout());
            }
            {
                // Apply to all elements of the same kind
                this.chkApplyToAll = new Button(propertiesComposite, SWT.CHECK | SWT.LEFT | SWT.WRAP);
                FormData button2LData = new FormData();
                button2LData.left = new FormAttachment(0, 1000, 12);
                button2LData.top = new FormAttachment(0, 1000, 184);
                button2LData.width = 182;
                button2LData.height = 16;
                this.chkApplyToAll.setLayoutData(button2LData);
                // The checkbox is offered only for a single selection whose element allows
                // applying to the same kind; otherwise it is hidden and isApplyForAll stays false.
                if (context.getSelectedElements().size() != 1)
                {
                    this.chkApplyToAll.setVisible(false);
                }
                else
                {
                    // This local shadows the field, so the text and the permission come from the
                    // original selection rather than the clone.
                    ABElement<?> element = (ABElement<?>)context.getPrimarySelection();
                    if (element.getProperties().isCanBeApplyToSameKind())
                    {
                        String text = element.getProperties().getApplyToSameKind();
                        // Fallback wording, giving for example the tooltip "Apply to all same type
                        // elements".
                        if (text == null) text = "same type elements";
                        this.chkApplyToAll.setText(text);
                        this.chkApplyToAll.setToolTipText("Apply to all " + text);
                    }
                    else
                    {
                        this.chkApplyToAll.setVisible(false);
                    }
                }
                this.chkApplyToAll.addSelectionListener(new SelectionListener() {
                    public void widgetDefaultSelected(SelectionEvent e)
                    {
                    }
                    public void widgetSelected(SelectionEvent e) {
                        // Tracks the checkbox so isApplyForAll can answer without touching the
                        // widget.
                        if (chkApplyToAll.getSelection()) isApplyForAll = true;
                        else isApplyForAll = false;
                    }
                });
            }
            
            {
                this.lbSize = new Label(propertiesComposite, SWT.NONE);
                FormData label1LData = new FormData();
                label1LData.left = new FormAttachment(0, 1000, 393);
                label1LData.top = new FormAttachment(0, 1000, 7);
                label1LData.width = 34;
                label1LData.height = 15;
                this.lbSize.setLayoutData(label1LData);
                this.lbSize.setText("Size:");
            }
            {
                this.tFont = new Label(propertiesComposite, SWT.NONE);
                FormData tFontLData = new FormData();
                tFontLData.left = new FormAttachment(0, 1000, 12);
                tFontLData.top = new FormAttachment(0, 1000, 7);
                tFontLData.width = 34;
                tFontLData.height = 15;
                this.tFont.setLayoutData(tFontLData);
                this.tFont.setText("Font:");
            }
            {
                FormData cfontlistLData = new FormData();
                cfontlistLData.left = new FormAttachment(0, 1000, 12);
                cfontlistLData.top = new FormAttachment(0, 1000, 26);
                cfontlistLData.width = 152;
                cfontlistLData.height = 21;
                this.fontList = new Combo(propertiesComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
                this.fontList.setLayoutData(cfontlistLData);

                // Lists scalable fonts of any face name (null name, true); a family name can occur
                // more than once in the result, so names are deduplicated before sorting.
                FontData[] fd = composite.getDisplay().getFontList(null, true);
                List<String> fnames = new ArrayList<String>();
                for (int i = 0; i < fd.length; i++) if (!fnames.contains(fd[i].getName()))
                  fnames.add(fd[i].getName());
                String[] fontNames = new String[fnames.size()];
                fnames.toArray(fontNames);
                Arrays.sort(fontNames);
                this.fontList.setItems(fontNames);
                // A read-only combo ignores setText when the text matches no item, so a font that
                // is not installed leaves the list with no selection.
                if ((this.fontData != null) && (this.fontData.getName() != null))
                  this.fontList.setText(this.fontData.getName());
                this.fontList.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent event) {
                      // Goes through getFontData rather than the field so a default font exists
                      // before its name is replaced.
                      ColorAndFontFields.this.getFontData().setName(fontList.getText());
                      updateElementData();
                    }
                  });
            }
            {
                this.size = new Combo(propertiesComposite, SWT.DROP_DOWN);
                // Two characters cap a typed size at 99; the preset items run from 5 to 72.
                this.size.setTextLimit(2);
                FormData sizeLData = new FormData();
                sizeLData.left = new FormAttachment(0, 1000, 393);
                sizeLData.top = new FormAttachment(0, 1000, 26);
                sizeLData.width = 18;
                sizeLData.height = 21;
                this.size.setLayoutData(sizeLData);
                String[] sizeItems = getSizeItems();
                this.size.setItems(sizeItems);
                if (this.fontData != null)
                  this.size.setText(this.fontData.getHeight() + "");
                else
                  this.size.setText("12");
                this.size.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent event) {
                      // Text chosen from the list is one of the digit-only presets, so it parses;
                      // after the height changes the preview controller is asked to recalculate
                      // its zoom.
                      ColorAndFontFields.this.getFontData().setHeight(Integer.valueOf(size.getText()).intValue());
                      updateElementData();
                      previewDiagramController.recalculateZoom();
                    }
                  });
                // Only digits may be typed into the size field
                this.size.addListener(SWT.Verify, new Listener() {
                    // Rejects the whole edit if any inserted character is outside 0 to 9, so
                    // pasting "1a" is refused; a deletion carries empty text, the loop does not
                    // run, and it passes.
                    public void handleEvent(Event e) {
                      String string = e.text;
                      char[] chars = new char[string.length()];
                      string.getChars(0, chars.length, chars, 0);
                      for (int i = 0; i < chars.length; i++)
                        if ('0' > chars[i] || chars[i] > '9') {
                          e.doit = false;
                          return;
                        }
                    }
                  });
                this.size.addFocusListener(new FocusListener() {
                    public void focusGained(FocusEvent e) {
                    }

                    public void focusLost(FocusEvent e) {
                      // Leaves the font unchanged when the field was cleared, because
                      // Integer.valueOf("") would throw NumberFormatException.
                      if (size.getText().equals("")) return;
                      ColorAndFontFields.this.getFontData().setHeight(Integer.valueOf(size.getText()).intValue());
                      updateElementData();
                      previewDiagramController.recalculateZoom();
                    }
                  });
            }
            {
                this.previewGroup = new Group(propertiesComposite, SWT.NONE);
                GridLayout group1Layout = new GridLayout();
                group1Layout.numColumns = 1;
                this.previewGroup.setLayout(group1Layout);
                FormData group1LData = new FormData();
                group1LData.width = 230;
                group1LData.height = 145;
                group1LData.left =  new FormAttachment(0, 1000, 205);
                group1LData.top =  new FormAttachment(0, 1000, 59);
                this.previewGroup.setLayoutData(group1LData);
                this.previewGroup.setText("Preview");
                // Preview area of 203 by 95 pixels; only the width and height entries are read, as
                // size hints for the canvas and the zoom label.
                float[] areaForPreview = new float[]{0.0f, 0.0f, 203.0f, 95.0f};
                {
                    GridData cvPreviewLData = new GridData(SWT.FILL, GridData.CENTER, true, false);
                    cvPreviewLData.widthHint = (int)areaForPreview[2];
                    cvPreviewLData.heightHint = (int)areaForPreview[3];
                    
                    // Double-buffered canvas whose scrollbars start disabled; the zoom listener
                    // below enables them only at a zoom of exactly 1.0.
                    this.cvPreview = new Canvas(this.previewGroup, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND | SWT.H_SCROLL | SWT.V_SCROLL);
                    this.cvPreview.getHorizontalBar().setEnabled(false);
                    this.cvPreview.getVerticalBar().setEnabled(false);
                    {
                        this.cvPreview.setSize((int)areaForPreview[2], (int)areaForPreview[3]);
                    }
                    this.cvPreview.setLayoutData(cvPreviewLData);
                    
                    // The clone is added to a preview built on the context's diagram, and
                    // updateElementData invalidates that same clone so edits are redrawn.
                    PreviewDiagram preview = new PreviewDiagram(this.context.getDiagram());
                    preview.addElementToDisplay(element);
                    this.previewDiagramController = new PreviewDiagramController(preview, ConfigSetting.PREVIEW, 1.0f, this.cvPreview);
                    // Starts with a fit-to-page centered zoom; the initial zoom label further down
                    // is derived from the zoom this produces.
                    this.previewDiagramController.setFitToPageCenterZoom();
                    {
                        this.previewDiagramController.addPropertyChangeListener(new PropertyChangeListener() {
                            
                            @Override
                            public void propertyChange(PropertyChangeEvent evt)
                            {
                                // Only "zoomOrScroll" events are handled, with three outcomes:
                                // zoom inactive, zoom of exactly 1.0, or any other scale.
                                if (evt.getPropertyName().equals("zoomOrScroll"))
                                {
                                    if (!previewDiagramController.isZoomActive())
                                    {
                                        // Full Image
                                        cvPreview.setCursor(context.getResources().getSystemCursor(SWT.NONE));
                                        lbZoom.setText("Full size image");
                                        cvPreview.getHorizontalBar().setEnabled(false);
                                        cvPreview.getVerticalBar().setEnabled(false);
                                        return;
                                    }
                                    float zoom = previewDiagramController.getZoom();
                                    // Exact float comparison: only a zoom of precisely 1.0f counts
                                    // as full size; then scrolling is enabled and the zoom-out
                                    // cursor is shown.
                                    if (zoom == 1.0f) 
                                    {
                                        lbZoom.setText("Full size image");
                                        cvPreview.setCursor(zoomOutCursor);
                                        cvPreview.getHorizontalBar().setEnabled(true);
                                        cvPreview.getVerticalBar().setEnabled(true);
                                    }
                                    else
                                    {
                                        // NumberFormat uses the default locale with at most two
                                        // decimals, so zoom 0.4567 gives 45.67 and the label
                                        // "Image is 45.67% actual size".
                                        NumberFormat nf = NumberFormat.getInstance();
                                        nf.setMaximumFractionDigits(2);
                                        lbZoom.setText("Image is " + nf.format(zoom * 100.0f) + "% actual size");
                                        cvPreview.setCursor(zoomInCursor);
                                        cvPreview.getHorizontalBar().setEnabled(false);
                                        cvPreview.getVerticalBar().setEnabled(false);
                                    }
                                }
                            }
                        });
                    }
                }
                {
                    // lbZoom is assigned here, after the listener above was registered; the
                    // listener reads the field only when an event arrives.
                    this.lbZoom = new Label(this.previewGroup, SWT.CENTER);
                    GridData lbZoomLData = new GridData(SWT.FILL, GridData.CENTER, true, false);
                    lbZoomLData.widthHint = (int)areaForPreview[2];
                    lbZoomLData.heightHint = 15;

                    this.lbZoom.setLayoutData(lbZoomLData);
                    this.lbZoom.setSize((int)areaForPreview[2], 15);
                }
                {
                    // Sets the first label from the fitted zoom with the same wording as the
                    // listener; at exactly 1.0 the canvas keeps its default cursor.
                    float zoom = previewDiagramController.getZoom();
                    if (zoom == 1.0f) 
                    {
                        lbZoom.setText("Full size image");
                    }
                    else
                    {   
                        this.cvPreview.setCursor(this.zoomInCursor);
                        NumberFormat nf = NumberFormat.getInstance();
                        nf.setMaximumFractionDigits(2);
                        lbZoom.setText("Image is " + nf.format(zoom * 100.0f) + "% actual size");
                    }
                }
            }
            {
                this.lbFontStyle = new Label(propertiesComposite, SWT.NONE);
                FormData label5LData = new FormData();
                label5LData.left =  new FormAttachment(0, 1000, 205);
                label5LData.top =  new FormAttachment(0, 1000, 7);
                label5LData.width = 137;
                label5LData.height = 13;
                this.lbFontStyle.setLayoutData(label5LData);
                this.lbFontStyle.setText("Font Style:");
            }
            {
                this.fontStyle = new Combo(propertiesComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
                FormData combo1LData = new FormData();
                combo1LData.left =  new FormAttachment(0, 1000, 205);
                combo1LData.top =  new FormAttachment(0, 1000, 26);
                combo1LData.width = 108;
                combo1LData.height = 21;
                this.fontStyle.setLayoutData(combo1LData);
                this.fontStyle.setItems(new String[] {"Regular", "Italic", "Bold", "Bold Italic"});
                // Maps SWT style bits to names: 0 normal, 1 bold, 2 italic, 3 both; with no stored
                // font, or any other style value, the combo starts empty.
                if (this.fontData != null)
                  if (this.fontData.getStyle() == 0)
                    this.fontStyle.setText("Regular");
                  else if (this.fontData.getStyle() == 2)
                    this.fontStyle.setText("Italic");
                  else if (this.fontData.getStyle() == 1)
                    this.fontStyle.setText("Bold");
                  else if (this.fontData.getStyle() == 3)
                    this.fontStyle.setText("Bold Italic");
                this.fontStyle.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent event) {
                      // The checks are independent but the item names differ, so at most one
                      // matches; "Bold Italic" becomes 1 | 2 = 3.
                      if (fontStyle.getText().equals("Regular"))
                        getFontData().setStyle(0);
                      if (fontStyle.getText().equals("Italic"))
                        getFontData().setStyle(2);
                      if (fontStyle.getText().equals("Bold"))
                        getFontData().setStyle(1);
                      if (fontStyle.getText().equals("Bold Italic")) {
                        getFontData().setStyle(1 | 2);
                      }
                      updateElementData();
                    }
                  });
            }
            {
                this.colorGroup = new Group(propertiesComposite, SWT.NONE);
                FormLayout group1Layout1 = new FormLayout();
                this.colorGroup.setLayout(group1Layout1);
                FormData group1LData1 = new FormData();
                group1LData1.left =  new FormAttachment(0, 1000, 12);
                group1LData1.top =  new FormAttachment(0, 1000, 59);
                group1LData1.width = 175;
                group1LData1.height = 56;
                this.colorGroup.setLayoutData(group1LData1);
                this.colorGroup.setText("Colors");
                {
                    this.lbtextColor = new Label(this.colorGroup, SWT.BORDER);
                    FormData label2LData = new FormData();
                    label2LData.left =  new FormAttachment(0, 1000, 94);
                    label2LData.top =  new FormAttachment(0, 1000, 12);
                    label2LData.width = 79;
                    label2LData.height = 16;
                    this.lbtextColor.setLayoutData(label2LData);
                    if (this.textColor != null)
                        lbtextColor.setBackground(this.textColor);
                    // Releasing the mouse on the swatch opens a color dialog preset to its current
                    // color; cancelling returns null and keeps the old color, though
                    // updateElementData still runs.
                    this.lbtextColor.addMouseListener(new MouseListener() {
                        public void mouseUp(MouseEvent e) {
                          ColorDialog dlg = new ColorDialog(composite.getShell());
                          if (lbtextColor.getBackground() != null)
                            dlg.setRGB(lbtextColor.getBackground().getRGB());
                          dlg.setText("Choose a Color");
                          RGB rgb = dlg.open();
                          if (rgb != null) {
                            // The chosen color comes from the context's resources and becomes the
                            // swatch background, which also presets the next dialog.
                            textColor = context.getResources().getColor(rgb);
                            lbtextColor.setBackground(textColor);
                          }
                          updateElementData();
                        }
                        public void mouseDoubleClick(MouseEvent e) {}

                        public void mouseDown(MouseEvent e) {}
                      });
                }
                {
                    this.lbtextColor_text = new Label(this.colorGroup, SWT.NONE);
                    FormData label2LData1 = new FormData();
                    label2LData1.left =  new FormAttachment(0, 1000, 5);
                    label2LData1.top =  new FormAttachment(0, 1000, 12);
                    label2LData1.width = 85;
                    label2LData1.height = 21;
                    this.lbtextColor_text.setLayoutData(label2LData1);
                    this.lbtextColor_text.setText("Text Color:");
                }
                {
                    this.lbBkcolor_text = new Label(this.colorGroup, SWT.NONE);
                    FormData label3LData = new FormData();
                    label3LData.left =  new FormAttachment(0, 1000, 5);
                    label3LData.top =  new FormAttachment(0, 1000, 35);
                    label3LData.width = 90;
                    label3LData.height = 21;
                    this.lbBkcolor_text.setLayoutData(label3LData);
                    this.lbBkcolor_text.setText("Background color:");
                }
                {
                    FormData lbBkcolorLData = new FormData();
                    lbBkcolorLData.left =  new FormAttachment(0, 1000, 94);
                    lbBkcolorLData.top =  new FormAttachment(0, 1000, 35);
                    lbBkcolorLData.width = 79;
                    lbBkcolorLData.height = 16;
                    this.lbBkcolor = new Label(this.colorGroup, SWT.BORDER);
                    this.lbBkcolor.setLayoutData(lbBkcolorLData);
                    if (this.bkColor != null)
                        this.lbBkcolor.setBackground(this.bkColor);
                    // Same flow as the text color swatch, applied to the background color.
                    this.lbBkcolor.addMouseListener(new MouseListener() {
                    public void mouseUp(MouseEvent e) {
                     ColorDialog dlg = new ColorDialog(composite.getShell());
                         if (lbBkcolor.getBackground() != null)
                           dlg.setRGB(lbBkcolor.getBackground().getRGB());
                         dlg.setText("Choose a Color");
                         RGB rgb = dlg.open();
                         if (rgb != null) {
                           bkColor = context.getResources().getColor(rgb);
                           lbBkcolor.setBackground(bkColor);
                         }
                         updateElementData();
                        }

                     public void mouseDoubleClick(MouseEvent e) {}

                        public void mouseDown(MouseEvent e) {}
                      });
                    // Disabled when any selected element forbids background changes; a disabled
                    // control receives no mouse events, so the dialog cannot be opened.
                    if (!canBeBkColorChanged())
                    {
                        this.lbBkcolor.setEnabled(false);
                        this.lbBkcolor_text.setEnabled(false);
                    }
                }
            }
        }
        // Keyboard order: font, style, size, then the color and effect groups, then the checkbox;
        // the lists below set the order inside each group.
        this.propertiesComposite.setTabList(new Control[] {
            this.fontList,
            this.fontStyle,
            this.size,
            this.colorGroup,
            this.effectGroup,
            this.chkApplyToAll
            });
        this.colorGroup.setTabList(new Control[] {
            this.lbtextColor,
            this.lbBkcolor,
            });
        this.effectGroup.setTabList(new Control[] {
            this.chkStrikeout,
            this.chkUnderline,
            });
    }
    
    /**
     * Copies the working values into the clone: colors and font only when set, so a missing value
     * keeps the clone's own property, while both effect flags come from the checkboxes on every
     * call. Runs only from listeners made in createWidgets, so the checkboxes exist.
     */
    private void updateElementData()
    {
        if (this.bkColor != null)
        {
            element.getProperties().setBkColor(bkColor.getRGB());
        }
        if (this.textColor != null)
        {
             element.getProperties().setTextColor(textColor.getRGB());
        }
        if(this.fontData != null)
        {
            element.getProperties().setFontData(this.fontData);
        }
        element.getProperties().setUnderline(this.chkUnderline.getSelection());
        element.getProperties().setStrikeout(this.chkStrikeout.getSelection());
        
        // Invalidation needs the preview controller created in createWidgets.
        if (previewDiagramController != null && element != null)
        {
            previewDiagramController.invalidate(element);
        }
    }
    
    /**
     * True only while the user has the visible apply-to-all checkbox ticked.
     */
    public boolean isApplyForAll()
    {
        return isApplyForAll;
    }

    /**
     * Requires every selected element to allow background changes and stops at the first that does
     * not; an empty selection yields true. Each selected element must be an ABElement or the cast
     * fails.
     */
    private boolean canBeBkColorChanged()
    {
        boolean canBeChanged = true;
        for(Element element : context.getSelectedElements())
        {
            if (!((ABElement<?>)element).getProperties().isCanBeBkColorChanged())
            {
                canBeChanged = false;
                break;
            }
        }
        return canBeChanged;
    }
    
    /**
     * Preset sizes for the size combo; each fits the two-character text limit.
     */
    private String[] getSizeItems()
    {
        return new String[] {"5","6","7","8","9","10","11","12","14","16","18","20","22","24","26","28","36","48","72"};
    }

    /**
     * Frees only the two cursors created in createWidgets; the null checks cover a call when
     * createWidgets never ran, and colors obtained from the context's resources are not disposed
     * here.
     */
    public void dispose()
    {
        if (this.zoomInCursor != null) this.zoomInCursor.dispose();
        if (this.zoomOutCursor != null) this.zoomOutCursor.dispose();
    }
}
