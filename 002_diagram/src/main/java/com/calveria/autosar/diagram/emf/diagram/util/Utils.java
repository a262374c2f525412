package com.calveria.autosar.diagram.emf.diagram.util;

import autosar3x.swcomponent.components.AtomicSoftwareComponentType;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.emf.copypaste.TransferedData;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SProperty;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class Utils
{
  public Utils()
  {
  }

  /**
   * check if an EOject is valid
   */
  public static boolean isValid(EObject obj)
  {
    if (obj != null && !obj.eIsProxy())
    {
      return true;
    }
    return false;
  }

  /**
   * check if a PortPrototype3x belongs to the component of the internal behavior.
   */
  public static boolean isValidPortPrototype3x(InternalBehavior ib, PortPrototype pp)
  {
    AtomicSoftwareComponentType atom = ib.getComponent();
    if (atom != null)
    {
      if (atom.getPorts().contains(pp))
      {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * check if a PortPrototype21 belongs to the component of the internal behavior.
   */
  public static boolean isValidPortPrototype21(autosar21.swcomponent.internalbehavior.InternalBehavior ib, autosar21.swcomponent.components.PortPrototype pp)
  {
    autosar21.swcomponent.components.AtomicSoftwareComponentType atom = ib.getComponent();
    if (atom != null)
    {
      if (atom.getPorts().contains(pp))
      {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * return a short name not contained in the given set, built by replacing
   * the numeric suffix of the initial short name with a counter.
   */
  public static String getValidShortName(String initialShortName, Set<String> shortNames)
  {
    String shortName = initialShortName;
    // detect the number of digit after the short name
    int    index = shortName.length() - 1;
    while (Character.isDigit(shortName.charAt(index)))
    {
      index--;
    }
    String rootString = shortName.substring(0, index + 1);
    int    suffix = 1;
    index = shortName.length() - 1 - index;
    while (shortNames.contains(shortName))
    {
      StringBuffer stringSuffix = new StringBuffer("" + suffix);
      while (stringSuffix.length() < index)
      {
        stringSuffix.insert(0, "0");
      }
      shortName = rootString + stringSuffix.toString();
      suffix ++;
    }
    return shortName;
  }

  public static RGB RGBOfString(String string)
  {
    if (string == null) return null;
    String[] split = string.split(" ");
    if (split.length != 3) return null;
    return new RGB(Integer.parseInt(split[0]),
        Integer.parseInt(split[1]),
        Integer.parseInt(split[2]));
  }

  public static String stringOfRGB(RGB rgb)
  {
    if (rgb == null) return null;
    return "" + rgb.red
          + " " + rgb.green
          + " " + rgb.blue;
  }

  public static boolean isDarkColor(RGB backgroundColor)
  {
    int brightness = Math.max(Math.max(backgroundColor.red, backgroundColor.green), backgroundColor.blue);
    if (brightness < 169) return true;
    return false;
  }


  // Position are given as (float)(x, y, x, y, x, y)
  public static float[] readPosition(String source)
  {
    if (source == null)
    {
      return new float[0];
    }
    String[] stringValues = source.split(" ");
    float[]  rect = new float[stringValues.length];
    for (int i = 0; i < stringValues.length; i++)
    {
      String v = stringValues[i];
      rect[i] = Float.valueOf(v.trim());
    }
    return rect;
  }

  public static String writePosition(float[] values)
  {
    StringBuffer sb = new StringBuffer();
    if (values != null)
    {
      for (float value : values)
      {
        sb.append(value);
        sb.append(" ");
      }
    }
    return sb.toString();
  }

  // Property to Diagram
  public static String getProperty(SDiagram diagram, String name)
  {
    return Utils.getProperty(diagram.getProperties(), name);
  }

  public static void setProperty(SDiagram diagram, String name, String value)
  {
    Utils.setProperty(diagram.getProperties(), name, value);
  }

  // Property to Element
  public static String getProperty(SElement element, String name)
  {
    return Utils.getProperty(element.getProperties(), name);
  }

  public static void setProperty(SElement element, String name, String value)
  {
    Utils.setProperty(element.getProperties(), name, value);
  }

  private static String getProperty(List<SProperty> properties, String name)
  {
    if (name == null) return null;
    for (SProperty oneProperty : properties)
    {
      if (name.equals(oneProperty.getName()))
      {
        return oneProperty.getValue();
      }
    }
    return null;
  }

  private static void setProperty(List<SProperty> properties, String name, String value)
  {
    if (name != null)
    {
      for (SProperty oneProperty : properties)
      {
        if (name.equals(oneProperty.getName()))
        {
          oneProperty.setValue(value);
          return;
        }
      }
    }
    SProperty property = DiagramFactory.eINSTANCE.createSProperty();
    property.setName(name);
    property.setValue(value);
    properties.add(property);
  }

  public static String getDisplayText(GC gc, String text, float max_width)
  {
    if (text == null)
      return null;

    int text_width = gc.textExtent(text).x;
    if (text_width < max_width)
    {
      return text;
    }

    int    endIndex = text.length() - 2;
    String textToDisplay = text.substring(0, endIndex) + "..";
    text_width = gc.textExtent(textToDisplay).x;
    while ((text_width > max_width) && (endIndex > 0))
    {
      endIndex -= 1;
      textToDisplay = text.substring(0, endIndex) + "..";
      text_width = gc.textExtent(textToDisplay).x;
    }
    if (endIndex == 0)
      return "..";
    return textToDisplay;
  }

  /*
   * this method detect if all selected elements
   * have the same type.
   */
  public static boolean isSameParentTypeForAllSelectedElements(ABDiagram diagram, List<?> selectedElements)
  {
    boolean sameType = true;
    Class<?> firstType = null;
    // get the type of the first selected element
    if (selectedElements.get(0) instanceof ABElement)
    {
      firstType = ((ABElement) selectedElements.get(0)).getParentModelType();
    }
    else if (selectedElements.get(0) instanceof TransferedData)
    {
      firstType = ((TransferedData) selectedElements.get(0)).getMainData().getParentModelType();
    }
    else 
    {
      return false;
    }
    if (firstType == null)
    {
        firstType = diagram.getModel().getClass(); 
    }
    for (int i = 1; i<selectedElements.size(); i++)
    {
      // get the next type
      Class<?> temp = null;
      if (selectedElements.get(0) instanceof ABElement)
      {
        temp = ((ABElement) selectedElements.get(i)).getParentModelType();
      }
      else if (selectedElements.get(0) instanceof TransferedData)
      {
        temp = ((TransferedData) selectedElements.get(i)).getMainData().getParentModelType();
      }
      if (temp == null)
      {
        temp = diagram.getModel().getClass();
      }
      // compare the two types
      if (!compare2Classes(firstType, temp))
      {
        sameType = false;
        break;
      }
    }
    return sameType;
  }

  /* 
   * compare two classes
   */
  public static boolean compare2Classes(Class<?> cls1, Class<?> cls2)
  {
    if (cls1.isInterface() == cls2.isInterface())
    {
      if (cls1 == cls2) 
      {
        return true;
      }
      return false;
    }
    if (cls2.isInterface())
    {
      for (Class<?> inf : cls1.getInterfaces())
      {
        if (inf == cls2) 
        {
          return true;
        }
      }
      return false;
    }
    for (Class<?> inf : cls2.getInterfaces())
    {
      if (inf == cls1) 
      {
        return true;
      }
    }
    return false;
  }
  
  
  public static Pattern createSimpleMatcherPattern (String filter) throws PatternSyntaxException
  {
    // check if valid pattern
    if (filter == null)
    {
      throw new PatternSyntaxException("Pattern is null", null, 0);
    }
    String validMatch = filter.replaceAll("\\.", "");
    validMatch = validMatch.replaceAll("\\*", ".*");
    if (!validMatch.endsWith(".*"))
    {
      validMatch = validMatch+".*";
    }
    return Pattern.compile(validMatch); 
   }


  public static void setPosition(ABElement<?> element, float[] pos)
  {
    float[] newPos = element.getPoints().clone();
    newPos[0] = pos[0];
    newPos[1] = pos[1];
    for (int i=2; i<newPos.length; i+=2)
    {
      newPos[i]   = newPos[0] + element.getPoints()[i]   - element.getPoints()[0];
      newPos[i+1] = newPos[1] + element.getPoints()[i+1] - element.getPoints()[1];
    }
    element.setPoints(newPos);
  }

  /**
   * Calculate a rectangle around the detection point. This allow to detect point
   * in an area and not only on the mouse coordinates.
   * @param detectionPoint The point were the mouse is. Usually event.x and event.y.
   * @param controller the controller giving the transformation matrix.
   * @return the detection areas rectangle.
   */
  public static float[] detectionRectangle(float[] detectionPoint, DiagramController controller)
  {
    // compute half width and height of the detection rectangle in model coordinates
    // so take the detection area of 3pixels expressed in view coordinates
    // and transform this size in model coordinates
    float pixels = 3;
    float w = Transformation.vectorInverseTransformX(controller.getTransformationMatrix(), pixels, 0);
    float h = Transformation.vectorInverseTransformY(controller.getTransformationMatrix(), 0, pixels);

    // create the rectangle
    float[] detectionRectangle = {detectionPoint[0]-w, detectionPoint[1]-h,
                                  detectionPoint[0]+w, detectionPoint[1]+h};

    return detectionRectangle;
  }

  /**
   * This method modify the clipping area of the GC so that the new area
   * is the intersection of the current clipping area and the given clipping area
   * 
   * @param gc Actual GC to modify
   * @param newClipRec Clipping area supposed to replace the actual one
   * @return true if modification is done, false if not.
   */
  public static boolean modifyCliping(GC gc, Rectangle newClipRec)
  {
    Rectangle oldClipRec = gc.getClipping();
    
    if (oldClipRec == null || oldClipRec.width == 0 || oldClipRec.height == 0)
    {
      gc.setClipping(newClipRec);
      return true;
    }

    float[] oldClip = Geometry.fromSWTRectangle(oldClipRec);
    float[] newClip = Geometry.fromSWTRectangle(newClipRec);
    
    // If two clip intersect
    if (Geometry.rectangleIntersectsRectangle(oldClip, newClip))
    {
      // new clip is their intersection
      newClip = Geometry.getRectangleIntersection(oldClip, newClip);
      gc.setClipping(Geometry.toSWTRectangle(newClip));
      return true;
    }
    
    return false;
  }
}
