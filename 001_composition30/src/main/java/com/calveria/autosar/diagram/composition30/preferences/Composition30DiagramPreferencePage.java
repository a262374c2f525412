/*
 * Builds the preference page for composition diagrams. createContents makes a tab folder with one
 * common tab, and createPage fills it with an inherit checkbox above a scrolled, expandable
 * section of general fields. That section follows the checkbox: the checkbox editor's load hooks
 * and propertyChange both call setEnableCommonSetting, which finds the section by walking
 * commonPage's child controls. Values come from and go to this plug-in's preference store.
 * commonPage must be set before any of those calls, so createContents assigns it before
 * initialize() runs.
 */
package com.calveria.autosar.diagram.composition30.preferences;

import com.calveria.autosar.diagram.composition30.internal.Activator;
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

public class Composition30DiagramPreferencePage extends DiagramPreferencePage {
	
	private Composite fMainComp = null;
	
	private Composite commonPage = null;

	private BooleanFieldEditor inheritCommonSetting = null;
	
	/**
	 * Constructor
	 */
	public Composition30DiagramPreferencePage(){
		super();
	}
	
	/**
	 * @see org.eclipse.jface.preference.IPreferencePage#getDescription()
	 */
	public String getDescription() {
		return Composition30DiagramPreferenceMessages.Page_description;
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calveria.autosar.diagram.preferences.DiagramPreferencePage#getPreferencePageID()
	 */
	protected String getPreferencePageID(){
		return Composition30DiagramPreferenceConstants.COMPOSITION30_DIAGRAM_PREFERENCE_PAGE_ID;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calveria.autosar.diagram.preferences.DiagramPreferencePage#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// Only value changes matter here; other field editor events, such as validity changes, are
		// ignored after the superclass has seen them.
		if(!event.getProperty().equals(FieldEditor.VALUE)){
			return;
		}  
		Object source = event.getSource();
		if(source != null && source instanceof BooleanFieldEditor){
			BooleanFieldEditor bfe = (BooleanFieldEditor) source;
			// Only the inherit checkbox drives enablement; other boolean editors on the page are
			// left to the superclass.
			if(Composition30DiagramPreferenceConstants.INHERIT_COMMON.equals(bfe.getPreferenceName())){
				setEnableCommonSetting((Boolean)event.getNewValue());
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		fMainComp =  PreferencePageUtils.createComposite(parent, 1, 1, GridData.FILL_BOTH, 0, 0);
		PreferencePageUtils.createVerticalSpacer(parent, 1);
		
		TabFolder folder = new TabFolder(fMainComp, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Fixes the folder's preferred height at 375 pixels so the tab keeps a stable size.
		gd.heightHint = 375;
		folder.setLayoutData(gd);
		
		commonPage = createPage(Composition30DiagramPreferenceConstants.COMMON_TABFOLDER, folder, Composition30DiagramPreferenceMessages.CommonTab_label, ""); //$NON-NLS-1$
		
		// Runs after commonPage is assigned on the line above, because loading the inherit editor
		// calls setEnableCommonSetting, which reads commonPage.
		initialize();
		checkState();

		return fMainComp;
	}
	
	/**
	 * Returns the preference store to load the preferences from.
	 * @return the preference store to load the preferences from
	 */
	protected IPreferenceStore doGetPreferenceStore(){
		return Activator.getDefault().getPreferenceStore();
	}

	/**
	 * Adds a tab to folder, which must be a TabFolder for the cast. The tab holds a two-column
	 * composite with a description label and a spacer; for COMMON_TABFOLDER it also gets the
	 * inherit editor and the scrolled general-fields section, and any other kind gets only the
	 * label and spacer. It returns that inner composite, not the tab's own composite, and
	 * setEnableCommonSetting relies on this.
	 */
	private Composite createPage(int kind, Composite folder, String name, String description) {
		Composite page = PreferencePageUtils.createComposite(folder, 1, 1, GridData.FILL_BOTH);
		Composite parent =page;
		TabItem tab = new TabItem((TabFolder)folder, SWT.NONE);
		tab.setText(name);
		tab.setControl(page);
		
		parent = PreferencePageUtils.createComposite(page, 2, 1, GridData.FILL_BOTH);
		PreferencePageUtils.createWrapLabel(parent, description, 2);
		PreferencePageUtils.createVerticalSpacer(parent, 1);
		
		switch(kind){
			case Composition30DiagramPreferenceConstants.COMMON_TABFOLDER:{
				// Overriding both load paths keeps the section's enablement in step with the
				// stored or default value, even though loading fires no property change event.
				inheritCommonSetting = new BooleanFieldEditor(Composition30DiagramPreferenceConstants.INHERIT_COMMON, Composition30DiagramPreferenceMessages.InheritCommonSetting_label, parent){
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
				// The ScrolledComposite must be a direct child of parent, with the body composite
				// as its first child and the expandable section as the body's first child;
				// setEnableCommonSetting finds the section through exactly that nesting.
				ScrolledComposite scomp = PreferencePageUtils.createScrolledComposite(parent, 1);
				Composite sbody =PreferencePageUtils.createComposite(scomp, 1, 1, GridData.FILL_BOTH);
				scomp.setContent(sbody);
				
				Composite commonExpansibleComposite = PreferencePageUtils.createExpansibleComposite(sbody, Composition30DiagramPreferenceMessages.CustomizeCommonSetting_label);
				addGeneralFields(commonExpansibleComposite);
				break;
			}
				
			default:{
				break;
			}
				
		}
		return parent;
	}
	
	/**
	 * Enablement is the inverse of the inherit flag. For true, expand becomes false, so the
	 * section is collapsed and disabled and the scroller is disabled. For false, both are enabled
	 * again, but the section stays collapsed until the user opens it.
	 */
	private void setEnableCommonSetting(Boolean newValue) {
		Control[] children = commonPage.getChildren();
		for (Control ct : children) {
			if (ct instanceof ScrolledComposite) {
				Boolean expand = !(Boolean)newValue;
				ScrolledComposite scroll = (ScrolledComposite) ct;
				if (scroll.getChildren()[0] != null && scroll.getChildren()[0] instanceof Composite) {
					Composite cp = (Composite) scroll.getChildren()[0];
					if (cp.getChildren()[0] != null && cp.getChildren()[0] instanceof ExpandableComposite) {
						ExpandableComposite ec = (ExpandableComposite) cp.getChildren()[0];
						if (!expand) {
							ec.setExpanded(expand);
						}
						ec.setEnabled(expand);
					}
				}
				scroll.setEnabled(expand);
			}
		}		  
	}
	

}
