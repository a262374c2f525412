/*
 * Builds a dialog section where the user picks which related objects to carry along, shown as a
 * text filter above a checkable list. createFields must run first: it creates both fields, wires
 * the filter listener, the validators and the select/deselect actions. Typing in the filter
 * narrows the visible list by matching each element's label, while the checked set survives
 * filtering. getSelection then returns whatever is checked, visible or not.
 */
package com.calveria.autosar.diagram.emf.copypaste;

import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.eclipse.dialogs.CompositeField;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.ListField;
import com.calveria.eclipse.dialogs.SectionField;
import com.calveria.eclipse.dialogs.TextField;
import com.calveria.eclipse.dialogs.controllers.FieldGroupController;
import com.calveria.eclipse.dialogs.validators.ValueValidator;
import com.calveria.swt.actions.Action;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.artop.ecl.emf.explorer.BasicExplorerLabelProvider;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.Image;

public class RelatedObjectListController extends FieldGroupController<RelatedObject>
{
  private TextField filterField;
  private ListField<RelatedObject> listField;

  private String sectionTitle;
  private List<RelatedObject> relates;
  private ABDiagramEditor editor;

  /**
   * The list is kept by reference, and the editor serves both for labels and as the action
   * executer.
   */
  public RelatedObjectListController(String sectionTitle, List<RelatedObject> relates, ABDiagramEditor editor)
  {
    this.sectionTitle = sectionTitle;
    this.relates = relates;
    this.editor = editor;
    setActionExecuter(editor);
  }

  /**
   * A new explorer label provider is created on each call for model objects; null means no icon,
   * and the list falls back to its default.
   */
  public Image getImage(RelatedObject element)
  {
    if(element.getObject() instanceof EObject)
    {
      return new BasicExplorerLabelProvider().getImage(element.getObject());
    }
    if(element.getObject() instanceof ABElement)
    {
      return ((ABElement<?>)element.getObject()).getImage();
    }
    return null;
  }

  /**
   * Notes are tested before the general ABElement branch, so a note that is also an ABElement gets
   * a "Note (...)" label. For other ABElements the label comes from the wrapped model: the
   * editor's text for model objects, the string itself, or toString().
   */
  public String getText(RelatedObject element)
  {
    if(element.getObject() instanceof EObject)
    {
      return editor.getText(element.getObject());
    }
    if(element.getObject() instanceof NoteElement)
    {
      NoteElement note = (NoteElement)element.getObject();
      return "Note (" + note.getText() + ")";
    }
    if(element.getObject() instanceof ABElement)
    {
      ABElement<?> ele = (ABElement<?>)element.getObject();
      if(ele.getModel() instanceof EObject)
      {
        return editor.getText(ele.getModel());
      }
      else if(ele.getModel() instanceof String)
      {
        return (String)ele.getModel();
      }
      else
      {
        return ele.getModel().toString();
      }
    }
    return null;
  }

  /**
   * Returning true here makes every element start checked unless a subclass overrides it.
   */
  public boolean startAsChecked(RelatedObject element)
  {
    return true;
  }

  public List<RelatedObject> getElements()
  {
    return relates;
  }

  /**
   * An empty or null filter returns the full list; otherwise only elements whose displayed label
   * fully matches the pattern are kept. The filter field must already exist, so this needs
   * createFields to have run.
   */
  private List<RelatedObject> getFilteredElements()
  {
    if((filterField.getValue() != null) && !"".equals(filterField.getValue()))
    {
      Pattern pattern = Utils.createSimpleMatcherPattern(filterField.getValue());
      List<RelatedObject> filteredList = new ArrayList<RelatedObject>();
      for(RelatedObject oneElement : getElements())
      {
        // Check against the displayed text
        if(pattern.matcher(getText(oneElement)).matches())
        {
          filteredList.add(oneElement);
        }
      }
      return filteredList;
    }
    else
    {
      return getElements();
    }
  }

  public List<RelatedObject> getSelection()
  {
    return listField.getCheckedElements();
  }

  public CompositeField createFields()
  {
    //  Create the filter field
    filterField = new TextField("Filter");
    // The pattern is built only to see whether it throws; any failure marks the filter invalid.
    filterField.setValidator(new ValueValidator<String>("Filter isn't valid", 2)
    {
      @Override
      public boolean isValid(String value)
      {
        try
        {
          Utils.createSimpleMatcherPattern(value);
          return true;
        }
        catch(Throwable e)
        {
          return false;
        }
      }
    });
    filterField.addAction(new Action.Stub("Clear")
    {
      public String getToolTip()
      {
        return "Clear filter";
      }

      public void run()
      {
        // Setting the value to null fires the value listener below, which restores the full list.
        filterField.setValue(null);
      }
    });

    // Create the list field
    listField = new ListField<RelatedObject>("Elements", getElements())
    {
      @Override
      public String getText(RelatedObject element)
      {
        // A null label from the controller, for an object that is neither a model object nor an
        // ABElement, falls back to the list's own text.
        if(RelatedObjectListController.this.getText(element) == null)
        {
          return super.getText(element);
        }
        else
        {
          return RelatedObjectListController.this.getText(element);
        }
      }

      @Override
      public Image getImage(RelatedObject element)
      {
        if(RelatedObjectListController.this.getImage(element) == null)
        {
          return super.getImage(element);
        }
        else
        {
          return RelatedObjectListController.this.getImage(element);
        }
      }
    };
    listField.setValue(getElements());
    listField.setNumLines(8);
    listField.setCheckable(true);
    listField.setMultiple(false);
    listField.setActionExecuter(actionExecuter);
    // The argument is ignored: the check compares the checked elements against the visible list.
    // With five elements, two checked and a filter hiding one of them, the list is reported as
    // invalid.
    listField.setValidator(new ValueValidator<List<RelatedObject>>("Due to the current list filter some checked elements are not visible.", 1)
    {
      @Override
      public boolean isValid(List<RelatedObject> value)
      {
        // A valid list is every checked elements is visible
        boolean allVisible = true;
        List<RelatedObject> filteredList = listField.getValue();
        List<RelatedObject> checkedList = listField.getCheckedElements();
        for(RelatedObject element : checkedList)
        {
          allVisible &= filteredList.contains(element);
        }
        return allVisible;
      }
    });

    // Add a select all action
    listField.addAction(new Action.Stub("Select all")
    {
      public String getToolTip()
      {
        return "Select all visible elements in the list";
      }

      public void run()
      {
        // Visible elements are merged into the current checked set, so checked elements hidden by
        // the filter stay checked.
        List<RelatedObject> newChecked = listField.getCheckedElements();
        newChecked.addAll(listField.getValue());
        listField.setCheckedElements(newChecked);
      }

      @Override
      public int getVisibility()
      {
        // Display action only if all elements aren't already selected
        if((listField.getValue() != null) && (listField.getValue().size() > 0) && (listField.getCheckedElements().size() < listField.getValue().size()))
        {
          return 1;
        }
        else
        {
          return 3;
        }
      }
    });

    // Add a deselect all action
    listField.addAction(new Action.Stub("Deselect all")
    {
      public String getToolTip()
      {
        return "Deselect all visible elements in the list";
      }

      public void run()
      {
        List<RelatedObject> newChecked = listField.getCheckedElements();
        // Only visible elements are unchecked; hidden checked ones are left alone.
        newChecked.removeAll(listField.getValue());
        listField.setCheckedElements(newChecked);
      }

      @Override
      public int getVisibility()
      {
        // Display action only if some elements are selected
        if((listField.getValue() != null) && (listField.getValue().size() > 0) && (listField.getCheckedElements().size() > 0))
        {
          return 1;
        }
        else
        {
          return 3;
        }
      }
    });

    // Check the elements that should start as checked
    for(RelatedObject oneElement : listField.getValue())
    {
      if(startAsChecked(oneElement))
      {
        listField.getCheckedElements().add(oneElement);
      }
    }

    //  Filter field listener
    filterField.addPropertyChangeListener(new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        if("value".equals(evt.getPropertyName()))
        {
          // An invalid filter shows the whole list instead of applying a pattern that cannot be
          // built.
          if(filterField.validate() == null)
          {
            listField.setValue(getFilteredElements());
          }
          else
          {
            listField.setValue(getElements());
          }
        }
      }
    });
    filterField.setActionExecuter(actionExecuter);

    return new SectionField(sectionTitle, (new IField[]
        {
            filterField, listField
        }));
  }

  @Override
  public void refreshFields()
  {
    super.refreshFields();
    // After the base refresh the current filter is applied again, so the visible list matches the
    // filter text.
    listField.setValue(getFilteredElements());
  }

  @Override
  public boolean updateModel(IField field)
  {
    // The result is true only when the base controller reports that it handled the field.
    if(super.updateModel(field))
    {
      return true;
    }
    return false;
  }

  @Override
  public void dispose()
  {
    super.dispose();
  }

  public boolean listIsEmpty()
  {
    // This tests the full unfiltered list, not what the filter currently shows.
    return getElements().size() <= 0;
  }
}
