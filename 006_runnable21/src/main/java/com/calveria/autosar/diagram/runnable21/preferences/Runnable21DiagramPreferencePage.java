/*
 * Builds the runnable21 diagram preference page, whose one tab holds a checkbox for the
 * inherit-common preference above a scrolled, expandable section of shared diagram fields, all
 * stored in the plug-in's own store. Whenever the checkbox is loaded, reset to its default or
 * toggled, setEnableCommonSetting walks the tab's widget tree. It collapses and disables the
 * section while settings are inherited and enables it again otherwise.
 */
package com.calveria.autosar.diagram.runnable21.preferences;

import com.calveria.autosar.diagram.preferences.DiagramPreferencePage;
import com.calveria.autosar.diagram.preferences.PreferencePageUtils;
import com.calveria.autosar.diagram.runnable21.internal.Activator;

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

public class Runnable21DiagramPreferencePage extends DiagramPreferencePage {

	private Composite fMainComp = null;
	/**
	 * This is the two-column composite that createPage returns, not the tab page itself;
	 * setEnableCommonSetting searches its children, so it must be set before any field loads.
	 */
	private Composite commonPage = null;
	
	private BooleanFieldEditor inheritCommonSetting = null;

	/**
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#getDescription() 
	 * 
	 */
	public String getDescription() {
		return Runnable21DiagramPreferenceMessages.Page_description;
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// do nothing
	}

	
	/**
	 * @see com.calveria.autosar.diagram.preferences.DiagramPreferencePage#getPreferencePageID()
	 */
	protected String getPreferencePageID() {
		return Runnable21DiagramPreferenceConstants.RUNNABLE21_DIAGRAM_PREFERENCE_PAGE_ID;
	}
	
	

	/**
	 * Updates the preference page when a field is changed.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);

		// Only value changes matter here; any other field-editor event is passed to the superclass
		// and nothing more.
		if (!event.getProperty().equals(FieldEditor.VALUE))
			return;
		
		Object source = event.getSource();
		if (source != null) {
			if (source instanceof BooleanFieldEditor) {
				BooleanFieldEditor bfe = (BooleanFieldEditor)source;
				if (Runnable21DiagramPreferenceConstants.INHERIT_COMMON.equals(bfe.getPreferenceName())) {
					// The checkbox reports its new value as a Boolean, so this cast holds for the
					// inherit-common editor.
					setEnableCommonSetting((Boolean)event.getNewValue());
				} 
			} 
		}
	}

	
	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		fMainComp = PreferencePageUtils.createComposite(parent, 1, 1, GridData.FILL_BOTH, 0, 0);

		//Create spacer
		PreferencePageUtils.createVerticalSpacer(parent, 1);

		//Create Tab Folder
		TabFolder folder = new TabFolder(fMainComp, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 375;
		folder.setLayoutData(gd);

		commonPage			= createPage(Runnable21DiagramPreferenceConstants.COMMON_TABFOLDER, folder, Runnable21DiagramPreferenceMessages.CommonTab_label, "");
		
		// initialize() loads every added field, which runs the checkbox's doLoad and so
		// setEnableCommonSetting; it must come after commonPage is assigned above, or that method
		// would dereference null.
		initialize();
		checkState();

		return fMainComp;
	}
	
	protected IPreferenceStore doGetPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}

	/**
	 * Create common tab
	 * @param kind of tab 
	 * @param folder
	 * @param name
	 * @param description
	 */
	private Composite createPage(int kind, Composite folder, String name, String description) {
		Composite  page = PreferencePageUtils.createComposite(folder, 1, 1, GridData.FILL_BOTH);
		Composite parent = page;

		TabItem tab = new TabItem((TabFolder)folder, SWT.NONE);
		tab.setText(name);
		tab.setControl(page);
		
		// Field editors go into this inner two-column composite, and createPage returns it, so
		// commonPage points here rather than at the tab page.
		parent = PreferencePageUtils.createComposite(page, 2, 1, GridData.FILL_BOTH);
		PreferencePageUtils.createWrapLabel(parent, description, 2);
		PreferencePageUtils.createVerticalSpacer(parent, 1);
		
		switch (kind) {
		case Runnable21DiagramPreferenceConstants.COMMON_TABFOLDER:
			inheritCommonSetting = new BooleanFieldEditor(Runnable21DiagramPreferenceConstants.INHERIT_COMMON, Runnable21DiagramPreferenceMessages.InheritCommonSetting_label, parent) {
				// Loading the stored or default value syncs the section's enabled state, so the
				// page opens and restores defaults consistently without any property change event.
				protected void doLoad() {
					super.doLoad();
					setEnableCommonSetting(getBooleanValue());
				}
				protected void doLoadDefault() {
					super.doLoadDefault();
					setEnableCommonSetting(getBooleanValue());
				}
			};
			inheritCommonSetting.setPreferenceStore(getPreferenceStore());
			addField(inheritCommonSetting);

			// This scroller is a direct child of parent, and setEnableCommonSetting relies on that
			// when it searches commonPage's children.
			ScrolledComposite scomp = PreferencePageUtils.createScrolledComposite(parent, 1);
			Composite sbody = PreferencePageUtils.createComposite(scomp, 1, 1, GridData.FILL_BOTH);
			scomp.setContent(sbody);
			
			Composite commonExpansibleComposite = PreferencePageUtils.createExpansibleComposite(sbody, Runnable21DiagramPreferenceMessages.CustomizeCommonSetting_label);
			addGeneralFields(commonExpansibleComposite);
			break;
		default:
			break;
		}

		return parent;
	}
	
	/**
	 * This expects the chain commonPage, then ScrolledComposite, then its first Composite, then
	 * that composite's first ExpandableComposite. With newValue true, expand is false, so the
	 * section collapses and both it and the scroller are disabled. With newValue false, both are
	 * enabled, but the section keeps whatever expansion it had.
	 */
	private void setEnableCommonSetting(Boolean newValue) {
		for (Control ct : commonPage.getChildren()) {
			if (ct instanceof ScrolledComposite) {
				Boolean expand = !newValue;
				ScrolledComposite scroll = ((ScrolledComposite)ct);  
				if (scroll.getChildren()[0] != null && scroll.getChildren()[0] instanceof Composite) {
					Composite cp = (Composite)(scroll.getChildren()[0]);
					if (cp.getChildren()[0] != null && cp.getChildren()[0] instanceof ExpandableComposite) {
						ExpandableComposite ec = (ExpandableComposite)(cp.getChildren()[0]);
						if (!expand) {
							ec.setExpanded(expand);
						}
						ec.setEnabled(expand);
					}
				}
				((ScrolledComposite)ct).setEnabled(expand);
			}
		}
	}
}
