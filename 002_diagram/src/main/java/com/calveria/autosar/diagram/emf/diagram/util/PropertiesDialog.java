package com.calveria.autosar.diagram.emf.diagram.util;

import com.calveria.eclipse.dialogs.CustomDialog;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.swt.diagrams.EditingContext;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is used to display a dialog with the color and font fields
 * used to format an element or a diagram.
 */
public class PropertiesDialog
{

  private Shell           shell;
  private ColorAndFontFields colorAndFontFields;

  /**
   * Area where to display a preview of the colored text on a background
   */
  public static float[] areaForPreview = {0, 0, 220, 110};

  /**
   * Constructor
   * @param shell the parent shell
   * @param context the editing context given to the color and font fields.
   */
  public PropertiesDialog(Shell shell, EditingContext context)
  {
    this.shell = shell;
    colorAndFontFields = new ColorAndFontFields(context);
  }

  /**
   * This methods is used to open the dialog.
   * @return the return code of the dialog.
   */
  public int open()
  {
    CustomDialog dlg = new CustomDialog(shell,
                                        "Properties",
                                        "Set Properties",
                                        "Format properties of element",
                                        new IField[]{colorAndFontFields});
    return dlg.open();
  }

  /**
   * Return the text color.
   */
  public RGB getTextColor()
  {
    return colorAndFontFields.getTextColor() != null ? colorAndFontFields.getTextColor().getRGB() : null;
  }
  
  /**
   * Return the background color.
   */
  public RGB  getBkColor()
  {
    return colorAndFontFields.getBkColor() != null ? colorAndFontFields.getBkColor().getRGB(): null;
  }

  /**
   * Return the font.
   */
  public FontData getFontData()
  {
    return colorAndFontFields.getFontData();
  }
  

  public boolean isApplyForAll()
  {
    return colorAndFontFields.isApplyForAll();
  }

  public boolean isUnderline()
  {
    return colorAndFontFields.isUnderline();
  }

  public boolean isStrikeout()
  {
    return colorAndFontFields.isStrikeout();
  }
  
  /**
  * Dispose the object
  */
  public void dispose()
  {
    if (colorAndFontFields != null)
    {
      colorAndFontFields.dispose();
    }
  }

  
}
