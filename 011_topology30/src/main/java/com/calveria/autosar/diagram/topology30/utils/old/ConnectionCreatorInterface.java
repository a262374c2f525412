package com.calveria.autosar.diagram.topology30.utils.old;

import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;

public interface ConnectionCreatorInterface {
  
  public Element getCreatorElement();
  
  /***
   * Displays the connection creator
   * @param pPoint
   */
  public void showCreator(float[] pPoint);
  
  /***
   * Hides the connection creator
   */
  public void hideCreator();
  
  /***
   * Called when the user wants to create a connection at the given point.
   * @param pPoint
   * @param pContext
   */
  boolean connectionCreatorRequest(float[] pPoint, EditingContext pContext);
}
