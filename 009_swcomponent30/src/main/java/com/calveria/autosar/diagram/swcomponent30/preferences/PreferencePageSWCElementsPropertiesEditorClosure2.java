package com.calveria.autosar.diagram.swcomponent30.preferences;

import com.calveria.autosar.diagram.emf.preview.PreviewDiagramController;
import com.calveria.swt.diagrams.Diagram;

import org.eclipse.swt.widgets.Control;

class PreferencePageSWCElementsPropertiesEditorClosure2 extends PreviewDiagramController {
    final PreferencePage.SWCElementsPropertiesEditor editor;

    PreferencePageSWCElementsPropertiesEditorClosure2(PreferencePage.SWCElementsPropertiesEditor swcElementsPropertiesEditor,
            Diagram diagram, int align, float initialZoom, Control control) {
        super(diagram, align, initialZoom, control);
        // link to parent
        editor = swcElementsPropertiesEditor;
    }

    protected void addMouseListener() {
        control.addMouseListener(new ZoomMouseListener(this));
    }
}
