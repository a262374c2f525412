/*
 * Holds one copy or cut payload: the main diagram element, a cut flag, a position offset and the
 * related objects that travel with it.
 */
package com.calveria.autosar.diagram.emf.copypaste;

import com.calveria.autosar.diagram.commons.ABElement;

import java.util.ArrayList;
import java.util.List;

public class TransferedData
{
  private ABElement<?> mainData;
  private boolean cut = false;

  /**
   * Two values that start at zero; setOffset stores the given array itself.
   */
  private float offset[] = new float[] { 0, 0 };
  private List<RelatedObject> relatedData = new ArrayList<RelatedObject>();

  public TransferedData()
  {
  }

  /**
   * The given list is stored as is, so a null list makes addRelatedObject ignore later additions.
   */
  public TransferedData(ABElement<?> main, List<RelatedObject> related)
  {
    this.mainData = main;
    this.relatedData = related;
  }

  public void setOffset(float[] offset)
  {
    this.offset = offset;
  }

  public float[] getOffset()
  {
    return offset;
  }

  public void setCut(boolean cut)
  {
    this.cut = cut;
  }

  public boolean isCut()
  {
    return cut;
  }

  public void setMainData(ABElement<?> main)
  {
    this.mainData = main;
  }

  public ABElement<?> getMainData()
  {
    return mainData;
  }

  public void setRelatedObjects(List<RelatedObject> related)
  {
    this.relatedData = related;
  }

  public void addRelatedObject(RelatedObject related)
  {
    // A null list from setRelatedObjects turns this into a no-op instead of failing.
    if(relatedData != null)
    {
      this.relatedData.add(related);
    }
  }

  public List<RelatedObject> getRelatedObjects()
  {
    return relatedData;
  }

}
