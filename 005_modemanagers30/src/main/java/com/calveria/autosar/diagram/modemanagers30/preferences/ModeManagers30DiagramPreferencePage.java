/*
 * Builds the mode managers diagram preference page, a single "common" tab holding an
 * inherit-common checkbox above a scrollable, expandable group of general diagram fields.
 * createContents builds the tab through createPage, then loads the field values. Whenever the
 * checkbox is loaded, reset to its default or changed by the user, setEnableCommonSetting enables
 * or disables the group below it. Ticking inherit collapses and disables the group, and unticking
 * it enables the group again.
 */
package com.calveria.autosar.diagram.modemanagers30.preferences;

import com.calveria.autosar.diagram.modemanagers30.internal.Activator;
import com.calveria.autosar.diagram.preferences.DiagramPreferencePage;
import com.calveria.autosar.diagram.preferences.PreferencePageUtils;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * ModeManagers diagram preferences.
 */
public class ModeManagers30DiagramPreferencePage extends DiagramPreferencePage {

	/**
	 * Main Composite for this page.
	 */
	private Composite fMainComp = null;
    /**
     * The inner two-column composite returned by createPage. setEnableCommonSetting searches its
     * children for the scrolled group, so it must be set before any field value is loaded.
     */
    private Composite commonPage = null;

    /**
     * Bound to the INHERIT_COMMON key; its load hooks keep the group's enabled state in step with
     * the stored value.
     */
    private BooleanFieldEditor inheritCommonSetting = null;

	@Override
	public String getDescription() {
		return ModeManagers30DiagramPreferenceMessages.Page_description;
	}

	@Override
	public void init(IWorkbench workbench) {
		// Not used
	}

	protected String getPreferencePageID() {
		return ModeManagers30DiagramPreferenceConstants.MODEMANAGER_DIAGRAM_PREFERENCE_PAGE_ID;
	}

    // **************************************************************************
    // Properties change
    // **************************************************************************
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        // Only value changes matter here, so events for other properties, such as validity, are
        // ignored after the superclass has handled them.
        if (!event.getProperty().equals(FieldEditor.VALUE)) {
            return;
        }

        Object source = event.getSource();
        if ((source != null) && (source instanceof BooleanFieldEditor)) {
            BooleanFieldEditor bfe = (BooleanFieldEditor) source;

            // The new value is cast to Boolean, which holds for this checkbox editor's value
            // events.
            if (ModeManagers30DiagramPreferenceConstants.INHERIT_COMMON.equals(bfe.getPreferenceName())) {
                setEnableCommonSetting((Boolean) event.getNewValue());
            }
        }
    }

	// **************************************************************************
	// Tabs pages construction
	// **************************************************************************
	@Override
	protected Control createContents(Composite parent) {
		// The outer composite is the control returned to the preference dialog; the tab folder
		// sits inside it.
		fMainComp = PreferencePageUtils.createComposite(parent, 1, 1, GridData.FILL_BOTH, 0, 0);

		PreferencePageUtils.createVerticalSpacer(parent, 1);

		TabFolder folder = new TabFolder(fMainComp, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// A fixed height hint keeps the tab folder at a set height instead of sizing it to its
		// contents.
		gd.heightHint = 375;
		folder.setLayoutData(gd);

		commonPage = createPage(ModeManagers30DiagramPreferenceConstants.COMMON_TABFOLDER, folder,
                ModeManagers30DiagramPreferenceMessages.CommonTab_label, "");

		// Initialize field editors with current preference values
		initialize();
		checkState();

		return fMainComp;
	}

	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}

    /**
     * Creates a page for this preference page.
     * 
     * @param kind
     *            the kind of preference page to create
     * @param folder
     *            the containing folder
     * @param name
     *            the name to use on the folder
     * @param description
     *            the description to show when this folder is chosen
     * @return a new composite to be placed in the tab item
     */
    private Composite createPage(int kind, Composite folder, String name, String description) {
        Composite page = PreferencePageUtils.createComposite(folder, 1, 1, GridData.FILL_BOTH);
        Composite parent = page;

        // The cast assumes folder is a TabFolder; createContents always passes one.
        TabItem tab = new TabItem((TabFolder) folder, SWT.NONE);
        tab.setText(name);
        tab.setControl(page);

        // Top composite and vertical spacer
        parent = PreferencePageUtils.createComposite(page, 2, 1, GridData.FILL_BOTH);
        PreferencePageUtils.createWrapLabel(parent, description, 2);

        PreferencePageUtils.createVerticalSpacer(parent, 1);

        ScrolledComposite scomp = null;
        Composite sbody = null;

        // COMMON_TABFOLDER is the only kind handled; any other kind yields just the tab with its
        // description.
        switch (kind) {
            case ModeManagers30DiagramPreferenceConstants.COMMON_TABFOLDER:
                // Inherit common settings choice
                inheritCommonSetting = new BooleanFieldEditor(ModeManagers30DiagramPreferenceConstants.INHERIT_COMMON,
                        ModeManagers30DiagramPreferenceMessages.InheritCommonSetting_label, parent) {

                    /*
                     * @see org.eclipse.jface.preference.FieldEditor#doLoad()
                     */
                    @Override
                    protected void doLoad() {
                        super.doLoad();

                        // After the stored value is read, the group's enabled state is applied
                        // right away, so the page opens matching the saved setting.
                        setEnableCommonSetting(getBooleanValue());
                    }

                    /*
                     * @see org.eclipse.jface.preference.FieldEditor#doLoadDefault()
                     */
                    @Override
                    protected void doLoadDefault() {
                        super.doLoadDefault();

                        // Restore Defaults reaches the same path, so resetting the flag also
                        // re-applies the group state.
                        setEnableCommonSetting(getBooleanValue());
                    }

                };
                // The editor is bound to the page's store explicitly, so its values are read from
                // and written to that store.
                inheritCommonSetting.setPreferenceStore(getPreferenceStore());
                addField(inheritCommonSetting);

                // The scrolled composite is a direct child of parent (commonPage), and sbody is
                // its first child; setEnableCommonSetting depends on exactly this nesting.
                scomp = PreferencePageUtils.createScrolledComposite(parent, 1);
                sbody = PreferencePageUtils.createComposite(scomp, 1, 1, GridData.FILL_BOTH);
                scomp.setContent(sbody);
                Composite commonExpansibleComposite = PreferencePageUtils.createExpansibleComposite(sbody, ModeManagers30DiagramPreferenceMessages.CustomizeCommonSetting_label);
                addGeneralFields(commonExpansibleComposite);
                break;
        }
        
        return parent;
    }

    /**
     * Walks commonPage's children to each ScrolledComposite, then to its first child and that
     * child's first child, and only acts when the latter is an ExpandableComposite. For example,
     * with newValue true, expand is false, so the section is collapsed and disabled. With newValue
     * false, the section and scroller are enabled but not re-expanded.
     */
    private void setEnableCommonSetting(Boolean newValue) {
        for (Control ct : commonPage.getChildren()) {
            if (ct instanceof ScrolledComposite) {
                Boolean expand = !newValue;
                ScrolledComposite scroll = (ScrolledComposite) ct;
                if (scroll.getChildren()[0] != null && scroll.getChildren()[0] instanceof Composite) {
                    Composite cp = (Composite) scroll.getChildren()[0];
                    if (cp.getChildren()[0] != null && cp.getChildren()[0] instanceof ExpandableComposite) {
                        ExpandableComposite ec = (ExpandableComposite) cp.getChildren()[0];
                        // Collapsing happens only when disabling; enabling leaves the expansion
                        // state as the user last set it.
                        if (!expand) {
                            ec.setExpanded(expand);
                        }
                        ec.setEnabled(expand);
                    }
                }
                // The scroller is enabled or disabled even when the nested section is not found.
                scroll.setEnabled(expand);
            }
        }
    }
}
