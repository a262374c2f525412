/*
 * Builds a preference page with one tab. The tab holds an inherit-common checkbox and, below it, a
 * scrolled, expandable section with the general fields supplied by the base page. The checkbox
 * drives that section: when inherit is true, the section is collapsed and disabled. The sync runs
 * from three places: the checkbox's load and load-default hooks, and propertyChange when the user
 * toggles it. Each of these reaches setEnableCommonSetting, which finds the section by walking
 * commonPage's child controls.
 */
package com.calveria.autosar.diagram.composition21.preferences;

import com.calveria.autosar.diagram.composition21.internal.Activator;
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

public class Composition21DiagramPreferencePage extends DiagramPreferencePage {
	
	private Composite fMainComp =null;
	private Composite commonPage = null;
	
	// This is the only one specific field editor.
	//check box ,check box which is indicates if use the common settings
	private BooleanFieldEditor inheritCommonSetting=null;

	public String getDescription() {
		return Composition21DiagramPreferenceMessages.Page_description;
	}

	public void init(IWorkbench workbench) {}

	protected String getPreferencePageID() {
		return Composition21DiagramPreferenceConstants.COMPOSITION21_DIAGRAM_PREFERENCE_PAGE_ID;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// The base page handles every event first; only value changes may need the common section
		// re-enabled, so other events stop here.
		if (!event.getProperty().equals(FieldEditor.VALUE))
		{
			return;
		}
		Object val = event.getSource();
		if(val!=null&&val instanceof BooleanFieldEditor)
		{
			BooleanFieldEditor bfe = (BooleanFieldEditor)val;
			// Only the inherit checkbox toggles the section; for a BooleanFieldEditor the new
			// value is a Boolean, which the cast relies on.
			if(Composition21DiagramPreferenceConstants.INHERIT_COMMON.equals(bfe.getPreferenceName()))
			{
				setEnableCommonSetting((Boolean)event.getNewValue());
			}
		}
	}
	
	protected Control createContents(Composite parent) {

		fMainComp = PreferencePageUtils.createComposite(parent, 1, 1, GridData.FILL_BOTH, 0, 0);

		PreferencePageUtils.createVerticalSpacer(parent, 1);
		
		TabFolder folder = new TabFolder(fMainComp, SWT.NONE);
		GridData gd=new GridData(GridData.FILL_BOTH);
		// The tab folder asks for a preferred height of 375 pixels, while the general fields sit
		// in a scrolled composite.
		gd.heightHint=375;

		folder.setLayoutData(gd);
		
		commonPage = createPage(Composition21DiagramPreferenceConstants.COMMON_TABFOLDER, folder, 
					Composition21DiagramPreferenceMessages.CommonTab_label, "");
		
		// commonPage is assigned before this call, so if loading the inherit editor reaches
		// setEnableCommonSetting, it finds the tab's controls to walk.
		initialize();
		checkState();
	
		return fMainComp;
	}


	protected IPreferenceStore doGetPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}
	
	/**
	 * @param i, tab id
	 * @param folder, folder
	 * @param name, name
	 * @param description, description
	 * @return composite, the tab composite
	 * 
	 */
	private Composite createPage(final int i, Composite folder, String name,
			String description) {
		
		// Page
		Composite page = PreferencePageUtils.createComposite(folder, 1, 1, GridData.FILL_BOTH);
		Composite parent = page;

		// Tab for page
		TabItem tab = new TabItem((TabFolder) folder, SWT.NONE);
		tab.setText(name);
		tab.setControl(page);

		
		// This inner two-column composite is what gets returned and stored as commonPage, so
		// setEnableCommonSetting searches this composite rather than the tab's outer page.
		parent = PreferencePageUtils.createComposite(page, 2, 1, GridData.FILL_BOTH);

		PreferencePageUtils.createWrapLabel(parent, description, 2);

		PreferencePageUtils.createVerticalSpacer(parent, 1);

		// Create content for page
		switch (i) {

		// Only the common tab id gets content; any other id yields a tab with just the description
		// label and a spacer.
		case Composition21DiagramPreferenceConstants.COMMON_TABFOLDER:
		

			// Create inherit common setting in the tab page
			inheritCommonSetting = new BooleanFieldEditor(
					Composition21DiagramPreferenceConstants.INHERIT_COMMON,
					Composition21DiagramPreferenceMessages.InheritCommonSetting_label, parent) {
				@Override
				protected void doLoad() {
					super.doLoad();

					// After the stored value is loaded, the section's enablement is matched to the
					// checkbox; doLoadDefault does the same when defaults are loaded.
					setEnableCommonSetting(getBooleanValue());
				}
				@Override
				protected void doLoadDefault() {
					super.doLoadDefault();

					setEnableCommonSetting(getBooleanValue());
				}
			};
			inheritCommonSetting.setPreferenceStore(getPreferenceStore());
			addField(inheritCommonSetting);

			// create a scrolled composite

			ScrolledComposite scomp=PreferencePageUtils.createScrolledComposite(parent,1);
			Composite sbody=PreferencePageUtils.createComposite(scomp, 1, 1, GridData.FILL_BOTH);
			// setEnableCommonSetting depends on this nesting: the body is the scrolled composite's
			// first child, and the expandable section must be the body's first child.
			scomp.setContent(sbody);
			Composite commonExpansibleComposite= PreferencePageUtils.createExpansibleComposite(sbody,
					Composition21DiagramPreferenceMessages.CustomizeCommonSetting_label);
			
			addGeneralFields(commonExpansibleComposite);

			break;
			
		default:
			break;
		}
		return parent;
	}
	
	/**
	 * @param newValue, boolean value
	 * 
	 */
	private void setEnableCommonSetting(Boolean newValue) {
		// The inherit flag is inverted: true gives expand false, so the section is collapsed and
		// disabled and the scroll area disabled. False re-enables both but leaves the section
		// collapsed until the user opens it, since setExpanded is only ever called with false.
		for(Control ct:commonPage.getChildren())
		{
			if(ct instanceof ScrolledComposite)
			{
				Boolean expand=!( Boolean ) newValue;
				ScrolledComposite scroll=(ScrolledComposite)ct;
				if(scroll.getChildren()[0]!=null&&scroll.getChildren()[0] instanceof Composite)
				{
					Composite cp=(Composite)scroll.getChildren()[0];
					if(cp.getChildren()[0]!=null)
					{
						if(cp.getChildren()[0] instanceof ExpandableComposite)
						{
							ExpandableComposite ec=(ExpandableComposite)cp.getChildren()[0];
							if(expand==false)
							{
								ec.setExpanded(expand);
							}
							ec.setEnabled(expand);
						}
					}
				}
				scroll.setEnabled(expand);
			}
			
		}
		
	}
	
}
