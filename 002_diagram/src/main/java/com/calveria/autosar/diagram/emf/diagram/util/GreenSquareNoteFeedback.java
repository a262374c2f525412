package com.calveria.autosar.diagram.emf.diagram.util;

import com.calveria.autosar.diagram.commons.Noteable;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

import org.eclipse.swt.SWT;

/**
 * This class is an implementation of Displayable.
 * It draws four green squares at the four corners of a rectangular element
 * to give a feedback to the user when he tries to attach a note to an element.
 */
public class GreenSquareNoteFeedback implements Displayable
{
  /** Store the mouse pointer coordinates. */
  float[] point = null;
  /** Store the element for which this atribute is attached. */
  private Noteable element = null;
  /** Decorations half size; one more pixel is added on each side when drawn */
  static final float halfwitdh = 2.5f;

  /**
   * Constructor of the class
   * @param point the location of the mouse
   * @param element the element for which the attribute is attached
   */
  public GreenSquareNoteFeedback(float[] point, Noteable element)
  {
    this.element = element;
    this.point = point;
  }

  /**
   * Display method: four green squares are positioned at the four corners
   * of the element.
   * @see com.calveria.swt.diagrams.Displayable#display(com.calveria.swt.graphics.GC, com.calveria.swt.diagrams.DisplayingContext)
   */
  @Override
  public void display(GC gc, DisplayingContext context)
  {
    float[] rect = element.getRectangle();
    float[] p = new float[2];

    // Top left corner rect[0], rect[1]
    p[0] = rect[0];
    p[1] = rect[1];
    float sx = Transformation.transformX(context.getTransformationMatrix(), p[0], p[1]);
    float sy = Transformation.transformY(context.getTransformationMatrix(), p[0], p[1]);
    gc.setBackground(context.getResources().getSystemColor(SWT.COLOR_GREEN));
    gc.fillRectangle(Math.round(sx-(halfwitdh+1)), Math.round(sy-(halfwitdh+1)), Math.round(2*halfwitdh+2), Math.round(2*halfwitdh+2));

    // Bottom left corner rect[0], rect[3]
    p[0] = rect[0];
    p[1] = rect[3];
    sx = Transformation.transformX(context.getTransformationMatrix(), p[0], p[1]);
    sy = Transformation.transformY(context.getTransformationMatrix(), p[0], p[1]);
    gc.fillRectangle(Math.round(sx-(halfwitdh+1)), Math.round(sy-(halfwitdh+1)), Math.round(2*halfwitdh+2), Math.round(2*halfwitdh+2));
    
    // Top right corner rect[2], rect[1]
    p[0] = rect[2];
    p[1] = rect[1];
    sx = Transformation.transformX(context.getTransformationMatrix(), p[0], p[1]);
    sy = Transformation.transformY(context.getTransformationMatrix(), p[0], p[1]);
    gc.fillRectangle(Math.round(sx-(halfwitdh+1)), Math.round(sy-(halfwitdh+1)), Math.round(2*halfwitdh+2), Math.round(2*halfwitdh+2));

    // Bottom right corner rect[2], rect[3]
    p[0] = rect[2];
    p[1] = rect[3];
    sx = Transformation.transformX(context.getTransformationMatrix(), p[0], p[1]);
    sy = Transformation.transformY(context.getTransformationMatrix(), p[0], p[1]);
    gc.fillRectangle(Math.round(sx-(halfwitdh+1)), Math.round(sy-(halfwitdh+1)), Math.round(2*halfwitdh+2), Math.round(2*halfwitdh+2));
  }

  /**
   * The bounding rectangle of this object is the rectangle of the element
   * to which the note feedback is being attached.
   * @param boundingRectangle rectangle where to put the four coordinates of the bounding rectangle
   * @see com.calveria.swt.diagrams.Displayable#getBounds(float[], com.calveria.swt.diagrams.DisplayingContext)
   */
  @Override
  public void getBounds(float[] boundingRectangle, DisplayingContext context)
  {
    if(element != null)
    {
      Geometry.copyPoints(element.getRectangle(), boundingRectangle);
    }
  }
}
