package com.calveria.autosar.diagram.commons;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

class PageSetupNumericTextVerifyListener implements Listener {
    final DiagramPageSetup.PageSetupField pageSetupField;
    private final Text textControl;
    private final boolean isIntergerCheck;

    PageSetupNumericTextVerifyListener(DiagramPageSetup.PageSetupField pageSetupField, Text textControl, boolean isIntergerCheck) {
      this.pageSetupField = pageSetupField;
      this.textControl = textControl;
      this.isIntergerCheck=isIntergerCheck;
    }

    public void handleEvent(Event e) {
      // For text "12" with start 1, end 1 and input "a", the candidate text is "1a2". If isNumeric
      // rejects it, doit is set to false and SWT drops the edit.
      String inputValue = e.text;
      // text as it would look after the pending edit
      String newValue =this.textControl.getText().substring(0,e.start)+inputValue+this.textControl.getText().substring(e.end);
      
      // Deleting every character is allowed, so the user can clear the field and type a new value.
      if (newValue.isEmpty()) {
        return;
      }
      
      boolean valid=this.pageSetupField.isNumeric(this.isIntergerCheck,newValue);
      if (!valid) {
        e.doit = false;
        return;
      }
    }
  }
