/*
 * Models one inter-runnable variable that a runnable entity reads or writes, drawn as a small box
 * kept on the border of its parent runnable's rectangle. The type field holds READ_VAR or
 * WRITTEN_VAR and selects the colors, the icon, the tooltip text, and which list of the runnable
 * entity (read or written variables) changeType, delete and dropRelatedElements edit. The position
 * lives in point: refreshDisplay loads it from the stored SElement, updateAdminData writes it
 * back, and move projects it onto the parent's rectangle and has the diagram reroute the
 * connectors. The connector list is read in full for highlighting, visibility and rerouting, but
 * only its first entry is used on type change and delete.
 */
package com.calveria.autosar.diagram.runnable30.elements;

import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.InterRunnableVariable;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.emf.copypaste.RelatedObject;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABSwtResources;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.runnable30.editors.RunnableDiagram30;
import com.calveria.autosar.diagram.runnable30.utils.ConfigSetting30;
import com.calveria.autosar.diagram.runnable30.utils.SimpleFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class ReadWrittenVarElement
                            extends ABElement<SElement>
                            implements Element, BoxElement
{
  /**
   * Some methods test for WRITTEN_VAR and others for READ_VAR, so only these two values give
   * consistent behaviour across text, colors, icon and model edits.
   */
  public static final String READ_VAR = "ReadVar";
  public static final String WRITTEN_VAR = "WrittenVar";


  private RunnableElement parentElement;
  private autosar3x.swcomponent.swcinternalbehavior.RunnableEntity runnableEntity;
  private autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.InterRunnableVariable interRunnableVariable;
  /**
   * Centre of the box as {x, y}. It stays null until setPoints or refreshDisplay runs, and
   * getRectangle, display and getDirection dereference it.
   */
  private float[] point;
  private String type = READ_VAR;
  /**
   * Holds the icon loaded by the last visible display call, so getImage returns null before the
   * first paint.
   */
  private Image image = null;

  /**
   * Connectors attached to this box. The getter returns this list itself, not a copy.
   */
  private List<OneWayConnectorElement> connectionElements = new ArrayList<OneWayConnectorElement>();


  public ReadWrittenVarElement(RunnableElement parentEle,
                               autosar3x.swcomponent.swcinternalbehavior.RunnableEntity runnableEntity,
                               autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.InterRunnableVariable interRunnableVariable,
                               String type)
  {
    super();
    this.runnableEntity = runnableEntity;
    this.interRunnableVariable = interRunnableVariable;
    this.parentElement = parentEle;
    this.type = type;
  }

  public List<OneWayConnectorElement> getConnectionElements()
  {
    return connectionElements;
  }

  public RunnableElement getParentElement()
  {
    return parentElement;
  }

  @Override
  public List<Action> getActions(EditingContext context)
  {
    // Builds the toggle action, a hidden separator, then the inherited actions. The label always
    // names the opposite of the current type.
    List<Action> actions = new ArrayList<Action>();
    String actionLabel = "Change to WrittenVariable";
    if(WRITTEN_VAR.equals(getType()))
    {
      actionLabel = "Change to ReadVariable";
    }

    // 3 = hidden, 1 = normal visibility
    Action changeType = new Action.Stub(actionLabel, null, 3)
    {
      @Override
      public void run()
      {
        changeType(context);
      }

      @Override
      public int getVisibility()
      {
        // Recomputed on each query, so the toggle shows only while canBeChanged allows the switch.
        int r = 3;
        if(canBeChanged())
        {
          r = 1;
        }
        return r;
      }
    };

    actions.add(changeType);

    // 131 = hidden separator
    Action sep = new Action.Stub("Sep", null, 131);
    actions.add(sep);
    actions.addAll(super.getActions(context));
    return actions;
  }

  /**
   * True only when the variable is absent from the opposite list. For example, a written variable
   * that is also in the read variables stays written, because switching would list it twice in the
   * read list.
   */
  protected boolean canBeChanged()
  {
    boolean r = false;
    if(WRITTEN_VAR.equals(getType()))
    {
      if(runnableEntity.getReadVariables().contains(interRunnableVariable))
      {
        r = false;
      }
      else
      {
        r = true;
      }
    }
    else
    {
      if(runnableEntity.getWrittenVariables().contains(interRunnableVariable))
      {
        r = false;
      }
      else
      {
        r = true;
      }
    }
    return r;
  }

  protected void changeType(EditingContext context)
  {
    // The connector's SElement is fetched before any change, using the first connector only. The
    // model lists are moved before the type flips because both branches test the old type.
    RunnableDiagram30 diagram = (RunnableDiagram30) context.getDiagram();
    SConnector connector = null;
    if(getConnectionElements().size() > 0)
    {
      connector = (SConnector) diagram.getSElement(SConnector.class,
                                                   getConnectionElements().get(
                                                                               0));
    }

    if(WRITTEN_VAR.equals(getType()))
    {
      runnableEntity.getWrittenVariables().remove(interRunnableVariable);
      runnableEntity.getReadVariables().add(interRunnableVariable);
    }
    else
    {
      runnableEntity.getReadVariables().remove(interRunnableVariable);
      runnableEntity.getWrittenVariables().add(interRunnableVariable);
    }

    // The stored models are cleared before the flip and refilled after it, because
    // getModelDescription ends with the type string.
    SElement element = (SElement) diagram.getSElement(SElement.class, this);
    element.getModels().clear();
    if(WRITTEN_VAR.equals(getType()))
    {
      type = READ_VAR;
    }
    else
    {
      type = WRITTEN_VAR;
    }
    element.getModels().addAll(getModelDescription());
    if(connector != null)
    {
      // Only the first connector's stored description and color are refreshed. Its color becomes
      // the icon color of the new type.
      connector.getModels().clear();
      connector.getModels().addAll(getConnectionElements().get(0).getModelDescription());
      connector.setColor(Utils.stringOfRGB(getIconColor()));
    }
  }

  public RunnableEntity getModel()
  {
    return runnableEntity;
  }

  /**
   * Any object that is not a RunnableEntity, including null, leaves the current model unchanged.
   */
  public void setModel(Object obj)
  {
    if(obj instanceof autosar3x.swcomponent.swcinternalbehavior.RunnableEntity)
    {
      this.runnableEntity = (autosar3x.swcomponent.swcinternalbehavior.RunnableEntity) obj;
    }
  }

  public InterRunnableVariable getModel2()
  {
    return interRunnableVariable;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public void getSelectionFeedback(List<Displayable> result,
                                   EditingContext context)
  {
    // Adds rectangle handles, then highlights each visible connector whose target is not split.
    SimpleFeedback.createRectangleFeedbacks(this, getRectangle(), result);

    for(OneWayConnectorElement con : getConnectionElements())
    {
      if(con.isVisible() && (!con.isTargetSplit()))
      {
        result.add(new ConnectorHighlight(con.getPolyline(), con.getColor()));
      }
    }
  }

  public boolean hitTesting(float[] detectionPoint,
                            float[] detectionRectangle, EditingContext context)
  {
    // Hidden boxes never hit. Only the detection rectangle is compared with the 20 by 20 box.
    if(isVisible())
    {
      return Geometry.rectangleIntersectsRectangle(getRectangle(),
                                                   detectionRectangle);
    }
    else return false;
  }

  public void move(Handle handle, float[] newPoint, int step,
                   EditingContext context)
  {
    // Snaps to the grid first. Only a whole-element drag (no handle) moves the box; with a handle
    // the method returns without invalidating anything.
    context.applyGrid(newPoint);
    RunnableDiagram30 diagram = (RunnableDiagram30) context.getDiagram();
    if(handle == null)
    {
      // Invalidating before and after the move repaints both the old and the new area. Connectors
      // to split targets are invalidated in advance as well.
      context.invalidate(this);

      for(OneWayConnectorElement con : getConnectionElements())
      {
        if(con.isTargetSplit()) context.invalidate(con);
      }

      float[] constraintRectangle = constraintRectangle();
      // Writes into the existing point array, so any holder of that array sees the new position.
      // The projection then pulls the point back onto the parent's border.
      getPoints()[0] = newPoint[0];
      getPoints()[1] = newPoint[1];
      Geometry.projectPointOnRectangle(getPoints(), constraintRectangle);


      // Reroutes every connector for the new position and marks them touched so they are processed
      // with this move.
      diagram.adjustConnections(getConnectionElements(), null, null,
                                step, context, handle);

      context.getTouchedElements().addAll(getConnectionElements());

    }
    else
    {
      return;
    }

    context.invalidate(this);

  }

  public String getText()
  {
    // Example: a written variable "Speed" on runnable "Calc" gives "Written variable:
    // Rte_IrvWrite_Calc_Speed". A null variable or a blank short name gives "<null>" after the
    // prefix.
    String text = "Read variable: ";
    if(WRITTEN_VAR.equals(getType()))
    {
      text = "Written variable: ";
    }
    if((interRunnableVariable == null) ||
       interRunnableVariable.getShortName().trim().equals(""))
    {
      text += "<null>";
    }
    else
    {
      text = text + "Rte_Irv" +
             (WRITTEN_VAR.equals(getType()) ? "Write_" : "Read_") +
             runnableEntity.getShortName() + "_" +
             interRunnableVariable.getShortName();
    }

    return text;
  }

  public boolean toolTipRequest(float[] point, EditingContext context)
  {
    String tooltip = getText();
    context.showBalloon(tooltip);
    return true;
  }

  public RGB getColor()
  {
    // An unconnected box takes the error color. display also draws its border with line width 2.
    if(getConnectionElements().size() == 0)
    {
      return ConfigSetting30.DEFAULT_ERROR_COLOR;
    }
    return ConfigSetting30.IRV_FG_COLOR;
  }

  public RGB getIconColor()
  {
    if(READ_VAR.equals(getType()))
    {
      return ConfigSetting30.DEFAULT_IN_FG_COLOR;
    }
    return ConfigSetting30.DEFAULT_OUT_FG_COLOR;
  }

  public Image getImage()
  {
    return image;
  }

  public RGB getDefaultBkColor()
  {
    if(READ_VAR.equals(getType()))
    {
      return ConfigSetting30.DEFAULT_IN_BG_COLOR;
    }
    return ConfigSetting30.DEFAULT_OUT_BG_COLOR;
  }

  public void display(GC gc, DisplayingContext context)
  {
    if(isVisible())
    {
      // Background and line width are saved and restored after drawing. The foreground is not
      // restored.
      gc.setForeground(context.getResources().getColor(getColor()));
      Color oldBackground = gc.getBackground();
      gc.setBackground(context.getResources().getColor(getDefaultBkColor()));
      int lineWidth = gc.getLineWidth();

      if(getConnectionElements().size() == 0)
      {
        gc.setLineWidth(2);
      }
      DrawingKit.drawRoundRectangle(gc, getRectangle(), 4, 4, false);
      final int halfIconSize = 8;
      ((ABSwtResources) context.getResources()).setColorizedColor(getIconColor());
      image = context.getResources().getImage(getIconPath());
      if(image != null)
      {
        // The icon is centred on point, assuming a 16 by 16 image, since halfIconSize is 8.
        gc.drawImage(image,
                     (int) point[0] - halfIconSize,
                     (int) point[1] - halfIconSize);
      }
      ((ABSwtResources) context.getResources()).setColorizedColor(null);
      gc.setBackground(oldBackground);
      gc.setLineWidth(lineWidth);
    }
  }

  private String getIconPath()
  {
    // Any other direction value leaves the path without a suffix, for example "/icons/IRV_R_".
    String iconPath = WRITTEN_VAR.equals(getType()) ? "/icons/IRV_W_" :
                      "/icons/IRV_R_";
    // direction: 0 = east, 2 = south, 4 = west, 6 = north
    switch(getDirection())
    {
     case 0:
         iconPath += "E.gif";
         break;

     case 4:
         iconPath += "W.gif";
         break;

     case 6:
         iconPath += "N.gif";
         break;

     case 2:
         iconPath += "S.gif";
         break;
     default:
         break;
    }
    return iconPath;
  }

  public void getBounds(float[] boundingRectangle, DisplayingContext context)
  {
    Geometry.copyPoints(getRectangle(), boundingRectangle);
    Geometry.expandRectangle(boundingRectangle, 2, 2);
  }

  public float[] getConnectionPoint()
  {
    // Works on a copy so point is unchanged. It shifts 10 units toward the side the box sits on,
    // reaching the outer edge of the box. For example, point (100,50) on the east side gives
    // (110,50).
    float[] connectionPoint = Geometry.copyPoints(this.point);
    final int halfSize = 10;
    // direction: 0 = east, 2 = south, 4 = west, 6 = north
    switch(getDirection())
     {
       case 0:
           connectionPoint[0] += halfSize;
           break;

       case 4:
           connectionPoint[0] -= halfSize;
           break;

       case 6:
           connectionPoint[1] -= halfSize;
           break;

       case 2:
           connectionPoint[1] += halfSize;
           break;

       default:
           break;
     }
    return connectionPoint;
  }

  public int getDirection()
  {
    // The side is derived from point relative to the parent's rectangle, so it follows every move.
    return Geometry.positionOfPointRelativeToRectangle(point,
                                                       constraintRectangle());
  }

  public float[] constraintRectangle()
  {
      // Returns the parent's own points array, not a copy.
      return parentElement.getPoints();
  }

  public float[] getPoints()
  {
    return point;
  }

  public void setPoints(float[] point)
  {
    this.point = point;
  }

  public float[] getRectangle()
  {
    // A new array is built on each call. For example, point (100,50) gives {90,40,110,60}.
    final int halfSize = 10;
    return new float[] {
                        point[0] - halfSize,point[1] - halfSize,point[0] + halfSize,
                        point[1] + halfSize
    };
  }

  @Override
  public SElement createEmptySElement()
  {
    return DiagramFactory.eINSTANCE.createSElement();
  }


  @Override
  public List<String> getModelDescription()
  {
    // The stored model description is the runnable's qualified name, the variable's qualified
    // name, then the type. changeType relies on the type being part of it.
    return Arrays.asList(AutosarURIFactory.getAbsoluteQualifiedName(runnableEntity),
                         AutosarURIFactory.getAbsoluteQualifiedName(interRunnableVariable),
                         type);
  }

  @Override
  public void refreshDisplay(SElement element)
  {
    // Replaces point with a freshly read array rather than updating it in place.
    this.point = Utils.readPosition(element.getLocation());
    this.visible = element.isVisible();
  }

  @Override
  public void updateAdminData(SElement adminData)
  {
    String newPosition = Utils.writePosition(point);
    // Each property is written only when it differs, so unchanged data leaves the SElement
    // untouched.
    if(!newPosition.equals(adminData.getLocation()))
    {
      adminData.setLocation(Utils.writePosition(point));
    }

    if(visible != adminData.isVisible())
    {
      adminData.setVisible(visible);
    }

  }
  @Override
  public boolean canBeDeleted()
  {
    return true;
  }
  @Override
  public void delete(ABDiagram diagram)
  {
    // Removes the variable only from the list matching the current type.
    if(WRITTEN_VAR.equals(getType()))
    {
      runnableEntity.getWrittenVariables().remove(interRunnableVariable);
    }
    else
    {
      runnableEntity.getReadVariables().remove(interRunnableVariable);
    }
    if(getConnectionElements().size() > 0)
    {
      InterRunnableVariableElement irv = getConnectionElements().get(0).getTarget();
      if(irv != null)
      {
          // Clears the split state of the first connector's target when that target has exactly
          // one connection, and queues the target for update.
          if(irv.isSplit() && (irv.getConnectionsElements().size() == 1))
          {
            irv.setSplit(false);
            diagram.addElementToUpdate(irv);
          }
      }
    }
  }
  public void setVisibleOfGroupRelatedItems(EditingContext context, boolean visibility)
  {
    super.setVisibleOfGroupRelatedItems(context, visibility);
    // Showing the box also shows a hidden parent. Connectors are toggled only when they are not
    // selected and their visibility differs; when showing, their target must also already be
    // visible.
    if(visibility)
    {
      if(!parentElement.isVisible())
      {
        parentElement.setVisible(visibility);
        ((ABDiagram) context.getDiagram()).addElementToUpdate(parentElement);
        context.invalidate(parentElement);
      }

      for(OneWayConnectorElement con : getConnectionElements())
      {
        if((!context.getSelectedElements().contains(con)) && (con.isVisible() != visibility) && (con.getTarget().isVisible() == visibility))
        {
          con.setVisibleOfGroupRelatedItems(context, visibility);
        }
      }
    }
    else
    {
      // Hiding skips the target check, so each unselected visible connector is hidden.
      for(OneWayConnectorElement con : getConnectionElements())
      {
        if((!context.getSelectedElements().contains(con)) && (con.isVisible() != visibility) )
        {
          con.setVisibleOfGroupRelatedItems(context, visibility);
        }
      }
    }
  }

  @Override
  public Class<?> getParentModelType()
  {
    return RunnableEntity.class;
  }
  
  @Override
  public List<RelatedObject> searchRelatedElements() {
    List<RelatedObject> relates = new ArrayList<RelatedObject>();
    
    // Wraps the variable with the value 1 and links this element to it as the one related item.
    RelatedObject obj = new RelatedObject(getModel2(), 1);
    obj.addRelatedObject(this);
    
    relates.add(obj);
    
    return relates;
  }
  
  @Override
  public boolean needToDropRelatedObject(RelatedObject obj) {
    
    // Requests a drop only when the variable is not already among the parent internal behavior's
    // inter-runnable variables.
    if (getModel().getInternalBehavior().getInterRunnableVariables().contains(obj.getObject()))
    {
      return false;
    }else{
      return true;
    }
    
  }
  
  @Override
  public boolean dropRelatedElements(RelatedObject obj, boolean cut,
      ABDiagramEditor editor)
  {
    EObject dropped = null;
    // The dropped object is copied into the runnable's internal behavior. When the copy is an
    // inter-runnable variable, it replaces the current variable in the list matching the type. The
    // method returns true in every case.
    EObject target = getModel().getInternalBehavior();
    
    if(obj.getObject() instanceof EObject){
      dropped = (EObject)obj.getObject();
    }
    
    if((dropped != null) && (target != null)){
      EObject copy = editor.getABDiagram().performDropCopy(dropped, target);
      if(copy instanceof InterRunnableVariable){
        if(ReadWrittenVarElement.READ_VAR.equals(getType())){
          getModel().getReadVariables().remove(getModel2());
          getModel().getReadVariables().add((InterRunnableVariable)copy);
        }else{
          getModel().getWrittenVariables().remove(getModel2());
          getModel().getWrittenVariables().add((InterRunnableVariable)copy);
        }
      }
    }
    
    return true;
  }
}
