/*
 * Builds the workbench preference page for the diagram's grid and zoom settings, backed by the
 * activator's preference store. FieldEditorPreferencePage calls createFieldEditors, which adds the
 * general fields when the page ID matches the diagram page constant. Those fields sit in one
 * group: two checkbox editors and a zoom combo, all sharing one inner composite. The page stores
 * the editors and that composite in fields, so setEnableCommonFields can switch them on or off. It
 * works only after addGeneralFields has run.
 */
package com.calveria.autosar.diagram.preferences;

import com.calveria.autosar.diagram.internal.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DiagramPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    protected Composite editorStartupComp;

    protected BooleanFieldEditor fShowGrid;

    protected BooleanFieldEditor fSnapToGrid;

    protected ComboFieldEditor fZoom;

    /**
     * Created eagerly when the class loads, through the no-argument constructor, so it has an
     * empty title.
     */
    public static final DiagramPreferencePage eINSTANCE = new DiagramPreferencePage();

    public DiagramPreferencePage() {
        this(""); //$NON-NLS-1$
    }

    @Override
	public String getDescription() {
        return DiagramPreferenceMessages.DiagramPreferencePage_description;
    }

    public DiagramPreferencePage(String title) {
        super(title, FieldEditorPreferencePage.GRID);
    }

    public DiagramPreferencePage(String title, ImageDescriptor image) {
        super(title, image, FieldEditorPreferencePage.GRID);
    }

    @Override
	public void init(IWorkbench workbench) {
    }

    protected String getPreferencePageID() {
        return DiagramPreferenceConstants.DIAGRAM_PREFERENCE_PAGE_ID;
    }

    @Override
	protected void createFieldEditors() {
        Composite parent = getFieldEditorParent();
        // The check passes with the base getPreferencePageID, so it only skips the general fields
        // if a subclass returns a different ID.
        if (getPreferencePageID().equals(DiagramPreferenceConstants.DIAGRAM_PREFERENCE_PAGE_ID)) {
            addGeneralFields(parent);
        }
    }

    protected void addGeneralFields(Composite parent) {
        Group editorStartupGrp = new Group(parent, SWT.NONE);
        editorStartupGrp.setText(DiagramPreferenceMessages.DiagramPreferencePage_startUpPartText);
        GridLayout gridLayout = new GridLayout(1, false);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.verticalAlignment = GridData.BEGINNING;
        // The group spans two columns of the page's field-editor grid and fills the width.
        gridData.horizontalSpan = 2;
        editorStartupGrp.setLayoutData(gridData);
        editorStartupGrp.setLayout(gridLayout);
        // Each field editor below uses this composite as its parent, so setEnableCommonFields can
        // toggle them together through it.
        editorStartupComp = new Composite(editorStartupGrp, SWT.NONE);
        fShowGrid = new BooleanFieldEditor(DiagramPreferenceConstants.PREF_SHOW_GRID,
                DiagramPreferenceMessages.DiagramPreferencePage_showGridText, editorStartupComp) {

            // Reports two controls instead of the checkbox editor's own count, so it matches the
            // combo editor's label-plus-combo columns in the shared composite.
            @Override
            public int getNumberOfControls() {
                return 2;
            }
        };
        addField(fShowGrid);
        fSnapToGrid = new BooleanFieldEditor(DiagramPreferenceConstants.PREF_SNAP_TO_GRID,
                DiagramPreferenceMessages.DiagramPreferencePage_snapToGridText, editorStartupComp) {

            @Override
            public int getNumberOfControls() {
                return 2;
            }
        };

        addField(fSnapToGrid);

        // Shows the first column of ZOOM_VALUES and stores the second. For example, choosing
        // "150%" saves "150", and the default "100" selects the "100%" row.
        fZoom = new ComboFieldEditor(DiagramPreferenceConstants.PREF_ZOOM,
                DiagramPreferenceMessages.DiagramPreferencePage_zoomText, DiagramPreferenceConstants.ZOOM_VALUES,
                editorStartupComp);
        addField(fZoom);

    }

    /**
     * Disables or enables the group, the composite and each editor together. It needs fShowGrid,
     * fSnapToGrid, fZoom and editorStartupComp to be set by addGeneralFields first.
     */
    protected void setEnableCommonFields(boolean value) {
        editorStartupComp.getParent().setEnabled(value);
        editorStartupComp.setEnabled(value);
        fShowGrid.setEnabled(value, editorStartupComp);
        fSnapToGrid.setEnabled(value, editorStartupComp);
        fZoom.setEnabled(value, editorStartupComp);
    }

    @Override
	protected IPreferenceStore doGetPreferenceStore() {
        return Activator.getDefault().getPreferenceStore();
    }

}
