package com.calveria.autosar.diagram.modemanagers30.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * This class contains the custom settings of the statemachine diagram
 */
public class ConfigSetting30 {

   // The diagram type key of the "Autosar dedicated Statemachine Diagram"
   public static final  String         DIAGRAM_KEY                = "ab_statemachine.diagram";
   
   public static final  float        SMALL_RECT_CURVE             = 4.0f;
   public static final  float        POLYLINE_CURVE               = 5.0f;
   
   /*
    * Default configuration
    */
   // Display colors
   public static final  RGB          SWC_DEFAULT_COLOR            = new RGB(57, 140, 202);
   // Fill color
   public static final  RGB          SWC_DEFAULT_FILL_COLOR       = new RGB(255, 255, 255);
   // StateMachine bkg color
   public static final  RGB          SWC_STATE_BKG_COLOR          = new RGB(255, 255, 204);
   // Tahoma (like Microsoft Windows default font)
   public static final  FontData     SWC_FONTDATA                 = new FontData("Tahoma",8,SWT.NORMAL);
   public static final  FontData     SWC_FONTDATA_6               = new FontData("Tahoma",6,SWT.NORMAL);
   public static final  FontData     SWC_FONTDATA_7               = new FontData("Tahoma",7,SWT.NORMAL);
   public static final  RGB          SWC_FONTCOLOR                = new RGB(0, 0, 0);
   public static final  boolean      SWC_CANBE_PROPERTIES_CHANGED = true;
   public static final  boolean      SWC_CANBE_BKCOLOR_CHANGED    = true;

   // Details of link Bezier curve handles rendering
   public static final  RGB          BEZIER_COLOR                 = new RGB(57, 140, 202);
}
