/*
 * Preference page of the topology 3.x diagram with a specific tab and a common tab. The specific
 * tab holds one field editor for per-element display properties. It decodes a separator-encoded
 * preference string into a per-element table of property strings, lets the user edit fonts,
 * colours and sizes, and writes the table back on store. Every edit publishes the table to
 * PreferenceValueUtils and rebuilds a zoomable preview topology diagram. In the common tab, an
 * inherit check box disables the general fields.
 */
package com.calveria.autosar.diagram.topology30.preferences;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationConnector;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;
import autosar3x.util.Autosar3xFactory;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.emf.preview.PreviewDiagram;
import com.calveria.autosar.diagram.emf.preview.PreviewDiagramController;
import com.calveria.autosar.diagram.preferences.DiagramPreferencePage;
import com.calveria.autosar.diagram.preferences.PreferencePageUtils;
import com.calveria.autosar.diagram.topology30.editors.TopologyDiagram30;
import com.calveria.autosar.diagram.topology30.element.PhysicalChannelElement;
import com.calveria.autosar.diagram.topology30.internal.Activator;
import com.calveria.autosar.diagram.topology30.utils.ConfigSetting30;
import com.calveria.autosar.diagram.topology30.utils.PreferenceValueUtils;
import com.calveria.swt.SwtResources;
import com.calveria.swt.diagrams.Element;

import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Preference page of the topology 3.x diagram.
 */
public class PreferencePage extends DiagramPreferencePage {

	/** Common page for Common tab.*/
	private Composite commonPage = null;

	/** Field editor telling whether the common settings are inherited.*/
	private BooleanFieldEditor inheritFieldEditor = null;

	/**
	 * @see org.eclipse.jface.dialogs.DialogPage#getDescription()
	 */
	public String getDescription() {
		return PreferenceMessages.Page_description;
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {		
	}

	/**
	 * @see com.calveria.autosar.diagram.preferences.DiagramPreferencePage#getPreferencePageID()
	 */
	@Override
	protected String getPreferencePageID() {
		return "com.calveria.autosar.diagram.topology30.preferencePage";
	}

	/**
	 * @see com.calveria.autosar.diagram.preferences.DiagramPreferencePage#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The base page handles the event first; after that, only value changes of the inherit
		// check box are acted on.
		super.propertyChange(event);
		if (!event.getProperty().equals(FieldEditor.VALUE)) {
			return;
		}
		Object source = event.getSource();
		if (source != null && source instanceof BooleanFieldEditor) {
			BooleanFieldEditor bfe = (BooleanFieldEditor) source;
			if ("inherit_common".equals(bfe.getPreferenceName())) {
				// A checked inherit box disables the custom common settings, and an unchecked one
				// enables them.
				setEnableCommonSetting((Boolean) event.getNewValue());
			}
		}
		
	}

	/**
	 * Create main content of the page dialog.
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		//create the composite to hold the widgets
		Composite contentComposite = PreferencePageUtils.createComposite(parent, 1, 1, GridData.FILL_BOTH, 0, 0);
		PreferencePageUtils.createVerticalSpacer(parent, 1);
		//create tabs folder
		TabFolder tabFolder = new TabFolder(contentComposite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		tabFolder.setLayoutData(gd);
		//create tab pages (1: specific tab, 0: common tab)
		createTabPage(1, tabFolder, PreferenceMessages.SpecificTab_description);
		// Only the common tab's page composite is kept, because setEnableCommonSetting walks its
		// children.
		commonPage = createTabPage(0, tabFolder, "");
		//initialize && validate
		initialize();
	    // Validation runs after the fields are initialised, so it sees the loaded values.
	    checkState();
		
		return contentComposite;
	}

	/**
	 * @see com.calveria.autosar.diagram.preferences.DiagramPreferencePage#doGetPreferenceStore()
	 */
	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		// The field editors read and write the topology30 plug-in's store. This needs that plug-in
		// to be started, since its getDefault returns null outside start and stop.
		return Activator.getDefault().getPreferenceStore();
	}

	/**
	 * Creates content of the tab folder.
	 * @param kind 0 for the common tab, 1 for the specific tab
	 * @param tabFolder TabFolder widget
	 * @param description String
	 * @return Composite
	 */
	private Composite createTabPage(int kind, TabFolder tabFolder, 
			String description) {
		// Create tab item
	    Composite tabItemComp = PreferencePageUtils.createComposite(tabFolder, 1, 1, GridData.FILL_BOTH);
	    TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
	    tabItem.setControl(tabItemComp);
	    // Create composite which will be used to create sub-composites containing the field editors
	    Composite pageComp = PreferencePageUtils.createComposite(tabItemComp, 2, 1, GridData.FILL_BOTH);
		// Create tab description
	    PreferencePageUtils.createWrapLabel(pageComp, description, 2);
		// Create vertical space (use for waiting)
		PreferencePageUtils.createVerticalSpacer(pageComp, 1);
		// Kind 1 builds the element properties tab and kind 0 the common tab. Any other value
		// leaves the tab item without title or fields but still returns the page composite.
		switch (kind) {
		case 0:
		    tabItem.setText(PreferenceMessages.CommonTab_label);
		    // Create the common inheritance widget
		    inheritFieldEditor = new BooleanFieldEditor(
		    		"inherit_common",
					PreferenceMessages.InheritCommonSetting_label,
		            pageComp) {
		    	@Override
		    	protected void doLoad() {
		    		super.doLoad();
		    		// The enabled state of the common settings follows the loaded or default
		    		// inherit value right away, not only after the user toggles the box.
		    		setEnableCommonSetting(getBooleanValue());
		    	}
		    	@Override
		    	protected void doLoadDefault() {
		    		super.doLoadDefault();
		    		setEnableCommonSetting(getBooleanValue());
		    	}
		    };
		    inheritFieldEditor.setPreferenceStore(getPreferenceStore());
		    addField(inheritFieldEditor);
		    // Create the composite container which can be activated or desactivated 
			// in the common tab in order to customize common settings
			ScrolledComposite customizeScrolledComp = PreferencePageUtils.createScrolledComposite(pageComp, 1);
			// setEnableCommonSetting relies on this nesting: a ScrolledComposite child of the
			// page, whose first child is this composite, whose first child is expected to be an
			// ExpandableComposite.
			Composite customizeComp = PreferencePageUtils.createComposite(customizeScrolledComp, 1, 1, GridData.FILL_BOTH);
			customizeScrolledComp.setContent(customizeComp);
			Composite customizeExpansibleComp = PreferencePageUtils.createExpansibleComposite(customizeComp, 
					PreferenceMessages.CustomizeCommonSetting_label);
			// Add general preference fields to the page 
			addGeneralFields(customizeExpansibleComp);
			break;
		case 1:
		    tabItem.setText(PreferenceMessages.SpecificTab_label);
			ScrolledComposite topoScrolledComposite = PreferencePageUtils.createScrolledComposite(pageComp, 1);
			Composite topoBodyComposite = PreferencePageUtils.createComposite(topoScrolledComposite, 1, 1, GridData.FILL_BOTH);
			topoScrolledComposite.setContent(topoBodyComposite);
			Composite topoPropertiesComposite = PreferencePageUtils.createExpansibleComposite(topoBodyComposite, PreferenceMessages.ElementProperties_label);
			// Add element property fields to the page 
			addElementPropertySettingFields(topoPropertiesComposite);
			break;
		default:
			//don't create the tab page
			break;
		}
		// The returned composite is the tab body, holding the description label, the spacer and
		// the scrolled area.
		return pageComp;
	}

	/**
	 * Enables or disables the general preference
	 * fields according to the <code>newValue</code> value.
	 * @param newValue whether the common settings are inherited
	 */
	private void setEnableCommonSetting(Boolean newValue) {
		// Looks at each scrolled composite on the common page. Its first child's first child is
		// treated as the expandable section when it is an ExpandableComposite.
		for (Control ct : commonPage.getChildren()) {
			if (ct instanceof ScrolledComposite) {
				// b is the enabled state, the inverse of the inherit flag: inherited (true) gives
				// disabled.
				Boolean b = Boolean.valueOf(!newValue);
				ScrolledComposite scroll = (ScrolledComposite) ct;
				if (scroll.getChildren()[0] != null 
						&& scroll.getChildren()[0] instanceof Composite) {
					Composite cp = (Composite) scroll.getChildren()[0];
					if (cp.getChildren()[0] != null 
							&& cp.getChildren()[0] instanceof ExpandableComposite) {
						ExpandableComposite ec = (ExpandableComposite) cp.getChildren()[0];
						// A section being disabled is collapsed first; enabling it does not expand
						// it again.
						if (!b.booleanValue()) {
							ec.setExpanded(b.booleanValue());
						}
						ec.setEnabled(b.booleanValue());
					}
				}
				scroll.setEnabled(b.booleanValue());
			}
		}
	}


	/**
	 * Adds the element property fields to page given in parameter.
	 * @param parent Composite
	 */
	protected void addElementPropertySettingFields(Composite parent) {
		// The editor keeps its whole table under the single preference
		// "topo3x_element_properties".
		Topo3xElementsPropertiesEditor fElementViewer = new Topo3xElementsPropertiesEditor(
				"topo3x_element_properties",
				"Elements:",
				parent);

		addField(fElementViewer);
	}


	/**
	 * Field editor with an element list, a column of property controls beside it and a preview
	 * canvas below. The currentSelection table, with one string array per list entry, is the one
	 * state that all controls edit and that doStore serialises.
	 */
	class Topo3xElementsPropertiesEditor extends FieldEditor {
		private static final String SEPARATOR = "#@topo3x_ele@#";

		private List list;

		private Composite rightBox;

		private Label previewAreaLabel;
		private Canvas previewArea;

		private Label fontFieldLabel;
		private Combo fontField;

		private Label fontStyleFieldLabel;
		private Combo fontStyleField;
		
		private Label fontSizeFieldLabel;
		private Combo fontSizeField;

		private Label textColorFieldLabel;
		private Label textColorField;

		private Label foreGrColorFieldLabel;
		private Label foreGrColorField;

		private Label bkColorFieldLabel;
		private Label bkColorField;
		/**
		 * One extra colour label per background colour after the first, so PHC_COLOR_LIST.length -
		 * 1 labels.
		 */
		private Label[] extraBkColorFields = new Label[ConfigSetting30.PHC_COLOR_LIST.length - 1];

		private Label firstDirectionSizeFieldLabel;
		private Text firstDirectionSizeField;
		private Label secondDirectionSizeFieldLabel;
		private Text secondDirectionSizeField;
		
		PreviewDiagram previewDiagram = null;
		PreviewDiagramController previewDiagramController = null;
		
		Cursor zoomInCursor = null;
		Cursor zoomOutCursor = null;

		/**
		 * Maximum number of characters accepted by the two size text fields.
		 */
		private int maxSizeDigits = 6;
		private boolean valid = true;

		/**
		 * Row i matches list entry i. Column 0 is the element name, 1 the FontData string, 2 text
		 * colour, 3 foreground colour, 4 background colour (a "#CS#"-separated list for physical
		 * channels), 5 and 6 the first size and its minimum, 7 and 8 the second size and its
		 * minimum, and 9 the title height. "NONE" marks a property the element does not have.
		 */
		private String[][] currentSelection;

		private final String[] fontSizeItems = 
			{"5", "6", "7", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };

		private final String regular = "Regular";
		private final String italic = "Italic";
		private final String bold = "Bold";
		private final String boldItalic = "Bold Italic";

		/**
		 * Validation messages: row 0 for the first size field and row 1 for the second. The
		 * columns hold the not-a-number, below-minimum and above-maximum messages.
		 */
		private String[][] errorMsg = new String[2][3];
		
		private SelectionListener selectionListener;

		/**
		 * Colours created for the swatches, shared per RGB value and disposed together in
		 * dispose().
		 */
		protected final Map<RGB, Color> colorDict = new HashMap<RGB, Color>();

		/**
		 * 
		 * @param name
		 *            the name of the preference this field editor works on
		 * @param labelText
		 *            the label text of the field editor
		 * @param parent
		 *            the parent of the field editor's control
		 */
		protected Topo3xElementsPropertiesEditor(String name, String labelText,
				Composite parent) {
			// init records the preference name and label. createControl then lays out the widgets
			// through doFillIntoGrid, so the fields must be usable at that point.
			init(name, labelText);
			createControl(parent);
		}

		/**
		 * The label spans every column and the list all but one, leaving the last column to the
		 * right box.
		 */
		protected void adjustForNumColumns(int numColumns) {
			Control control = getLabelControl();
			((GridData) control.getLayoutData()).horizontalSpan = numColumns;
			((GridData) list.getLayoutData()).horizontalSpan = numColumns - 1;
		}

		public void createSelectionListener() {
			selectionListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					Widget widget = event.widget;
					// Only selections in the element list switch the element being edited.
					if (widget == list) {
						selectionChanged();
					}
				}
			};
		}

		public boolean isValid() {
			return valid;
		}

		public void setIsValid(boolean isValid) {
			this.valid = isValid;
		}

		protected void doFillIntoGrid(Composite parent, int numColumns) {
			Control control = getLabelControl(parent);
			GridData gdLeft = new GridData();
			gdLeft.horizontalSpan = numColumns;
			control.setLayoutData(gdLeft);

			// The list must exist before the right box is built, because getRightBoxControl ends
			// by reading the list selection.
			list = getListControl(parent);
			gdLeft = new GridData(GridData.FILL_HORIZONTAL);
			gdLeft.verticalAlignment = GridData.FILL;
			gdLeft.horizontalSpan = numColumns - 1;
			gdLeft.grabExcessHorizontalSpace = true;
			list.setLayoutData(gdLeft);

			// Builds all property controls and their listeners once; the returned composite fills
			// the column next to the list.
			rightBox = getRightBoxControl(parent);

			previewAreaLabel = new Label(parent, SWT.NONE);
			previewAreaLabel.setText("Preview:");
			GridData gdDown = new GridData(GridData.FILL_BOTH);
			gdDown.verticalAlignment = GridData.FILL;
			gdDown.horizontalSpan = numColumns;
			previewAreaLabel.setLayoutData(gdDown);

			// The scroll bars are created but start disabled; the zoom listener turns them on only
			// at full-size zoom.
			previewArea = new Canvas(parent, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			previewArea.getHorizontalBar().setEnabled(false);
			previewArea.getVerticalBar().setEnabled(false);

			GridData previewAreaGridData = new GridData(GridData.FILL_BOTH);
			previewAreaGridData.horizontalSpan = numColumns;
			previewAreaGridData.grabExcessHorizontalSpace = true;
			previewAreaGridData.grabExcessVerticalSpace = true;
			// The preview canvas asks for at least 500 pixels of height, and it grabs any extra
			// space.
			previewAreaGridData.minimumHeight = 500;
			previewArea.setLayoutData(previewAreaGridData);
			previewArea.setSize(300, 300);

			SwtResources resource = SwtResources.getSharedInstance(SwtResources.class);
			// Both cursors use point (5,5) of their image as hotspot. Which one is shown depends
			// on the zoom state below.
			zoomInCursor = new Cursor(previewArea.getDisplay(), resource.getImage("full/etool16/zoomplus.gif").getImageData(), 5, 5);
			zoomOutCursor = new Cursor(previewArea.getDisplay(), resource.getImage("full/etool16/zoomminus.gif").getImageData(), 5, 5);
			
			// The preview model must exist before the controller that displays it is created.
			createPreviewDiagram();

			previewDiagramController = 
				new ZoomOnClickPreviewController(this, previewDiagram, 10, 1.0F, previewArea);

			// The preview starts fitted to the canvas.
			previewDiagramController.setFitToPageZoom();
			
			previewDiagramController.addPropertyChangeListener(new PropertyChangeListener() {
				
				@Override
				public void propertyChange(java.beans.PropertyChangeEvent evt) {
					// On each zoom or scroll: with no zoom, the arrow cursor shows and the scroll
					// bars are off. At zoom exactly 1.0 the label reads full size, the cursor
					// zooms out and the scroll bars are on. Any other zoom shows the percentage
					// with the zoom-in cursor, e.g. 0.4567 gives "Zoom = 45.67%" in the default
					// locale's number format.
					if (evt.getPropertyName().equals("zoomOrScroll")) {
						if (!previewDiagramController.isZoomActive()) {
							previewArea.setCursor(resource.getSystemCursor(SWT.CURSOR_ARROW));
							previewAreaLabel.setText("Preview: (Full size)");
							previewArea.getHorizontalBar().setEnabled(false);
							previewArea.getVerticalBar().setEnabled(false);
						} else {
							float zoom = previewDiagramController.getZoom();
							if (zoom == 1.0f) {
								previewAreaLabel.setText("Preview: (Full size)");
								previewArea.setCursor(zoomOutCursor);
								previewArea.getHorizontalBar().setEnabled(true);
								previewArea.getVerticalBar().setEnabled(true);
							} else {
								NumberFormat nf = NumberFormat.getInstance();
								nf.setMaximumFractionDigits(2);
								previewAreaLabel.setText("Preview: (Zoom = " + nf.format(zoom * 100) + "%)");
								previewArea.setCursor(zoomInCursor);
								previewArea.getHorizontalBar().setEnabled(false);
								previewArea.getVerticalBar().setEnabled(false);
							}
						}
					}
				}
			});
			// Sets the initial label from the fitted zoom, because the listener reacts only to
			// later changes.
			float zoom = previewDiagramController.getZoom();
			if (zoom == 1.0f) {
				previewAreaLabel.setText("Preview: (Full size)");
			} else {
				previewArea.setCursor(zoomInCursor);
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(2);
				previewAreaLabel.setText(
						"Preview: (Zoom = " + nf.format(zoom*100) + "%)");
			}
			
		}

		/**
		 * The preview model's channels and ECU instances are kept so that updatePreview can
		 * rebuild the diagram from them.
		 */
		private java.util.List<PhysicalChannel> channelList = new ArrayList<PhysicalChannel>();
		private java.util.List<EcuInstance> ecuList = new ArrayList<EcuInstance>();

		/**
		 * Builds the preview: an ARPackage holding 3 ECU instances and 4 groups of CAN, LIN and Flexray clusters
		 * (the Flexray one with 2 channels); the first 3 ECU instances are connected to the first 3 channels.
		 * The diagram gets no model: TopologyDiagram30(ARPackage) needs a package saved in a workspace project.
		 */
		private void createPreviewDiagram () {
			Autosar3xFactory factory = Autosar3xFactory.eINSTANCE;
			ARPackage arPackage = factory.createARPackage();
			arPackage.setShortName("Topology");
			TopologyDiagram30 mainDiagram = new TopologyDiagram30();
			previewDiagram = new PreviewDiagram(mainDiagram);

			for (int i = 1; i <= 3; i++) {
				EcuInstance ecuIns = factory.createEcuInstance();
				ecuIns.setShortName("EcuInstance " + i);
				arPackage.getElements().add(ecuIns);
				ecuList.add(ecuIns);
			}
			// Four rounds of three clusters give 12 clusters and 16 channels (4 CAN, 4 LIN, 8
			// Flexray). Channels are numbered in creation order, so round one makes channels 1 to
			// 4.
			for (int i = 1; i <= 4; i++) {
				addCluster(arPackage, factory.createCanCluster(), "CanCluster " + i, 1);
				addCluster(arPackage, factory.createLinCluster(), "LinCluster " + i, 1);
				addCluster(arPackage, factory.createFlexrayCluster(), "FlexrayCluster " + i, 2);
			}
			// ECU i gets channel i, so ECUs 1, 2 and 3 connect to channel 1 (CAN), channel 2 (LIN)
			// and channel 3 (the first Flexray channel).
			for (int i = 0; i < ecuList.size(); i++) {
				connectEcuIns_PhysicalChannel(ecuList.get(i), channelList.get(i));
			}

			mainDiagram.build(channelList, ecuList);
			previewDiagram.addElementsToDisplay(mainDiagram.getElements());
		}

		private void addCluster(ARPackage arPackage, CommunicationCluster cluster, String name, int channels) {
			cluster.setShortName(name);
			arPackage.getElements().add(cluster);
			for (int i = 0; i < channels; i++) {
				PhysicalChannel pc = Autosar3xFactory.eINSTANCE.createPhysicalChannel();
				// Channel names use a running count across all clusters, e.g. the fifth channel
				// created is "PhysicalChannel 5".
				pc.setShortName("PhysicalChannel " + (channelList.size() + 1));
				cluster.getPhysicalChannels().add(pc);
				channelList.add(pc);
			}
		}

		public void connectEcuIns_PhysicalChannel(EcuInstance ecuIns, PhysicalChannel pc) {
			CommunicationConnector connector = Autosar3xFactory.eINSTANCE.createCommunicationConnector();
			// Every connector gets the same name; each preview ECU has exactly one connector.
			connector.setShortName("Connector 1");
			ecuIns.getConnectors().add(connector);
			connector.setChannel(pc);
		}

		/**
		 * Creates a single string from the properties of the listed elements,
		 * properties and elements being separated by their own separators.
		 * 
		 * @param items
		 *            names of the listed elements
		 * 
		 * @return a single string
		 */
		protected String createList(String[] items) {
			// For each list item in order, the first table row with a matching name is written
			// with every property followed by "#@prop@#", then the element separator. For example,
			// row {"A","x"} gives "A#@prop@#x#@prop@##@topo3x_ele@#". Items with no matching row
			// are left out.
			StringBuffer itemList = new StringBuffer("");

			for (int i = 0; i < items.length; i++) {
				for (int j = 0; j < currentSelection.length; j++) {
					if (currentSelection[j][0].equals(items[i])) {
						for (int k = 0; k < currentSelection[j].length; k++) {
							itemList.append(currentSelection[j][k]);
							itemList.append("#@prop@#");
						}
						itemList.append(SEPARATOR);
						break;
					}
				}
			}

			return itemList.toString();
		}

		/*
		 * @see FieldEditor.doLoad
		 */
		protected void doLoad() {
			if (list != null) {
				// The stored string is decoded back into the table by splitting on the two
				// separators.
				String s = getPreferenceStore().getString(getPreferenceName());
				// String.split drops trailing empty strings, so the separators that close the last
				// element and its last property add no empty entries.
				String[] elements = s.split(SEPARATOR);

				// The table is created only when absent; a later load writes its rows in place.
				if (currentSelection == null) {
					currentSelection = new String[elements.length][];
				}

				for (int i = 0; i < elements.length; i++) {
					String[] eleProp = elements[i]
							.split("#@prop@#");

					currentSelection[i] = (String[]) eleProp.clone();
					if (eleProp.length > 0) {
						// The first property, the element name, becomes the list entry for that
						// row.
						list.add(eleProp[0]);
					}
				}

				// Selects the first element and shows its properties; unlike doLoadDefault, no
				// preview refresh follows here.
				list.setSelection(0);
				updateFields(0);
			}
		}

		/*
		 * @see FieldEditor.doLoadDefault
		 */
		protected void doLoadDefault() {
			if (list != null) {
				// The list is emptied before refilling from the defaults, and the table is
				// reallocated when its row count differs.
				list.removeAll();
				String s = getPreferenceStore().getDefaultString(
						getPreferenceName());
				String[] elements = s.split(SEPARATOR);

				if ((currentSelection == null)
						|| (currentSelection.length != elements.length)) {
					currentSelection = new String[elements.length][];
				}

				for (int i = 0; i < elements.length; i++) {
					String[] eleProp = elements[i]
							.split("#@prop@#");

					currentSelection[i] = (String[]) eleProp.clone();
					list.add(eleProp[0]);
				}

				list.setSelection(0);
				updateFields(0);

				updatePreview();
				
			}
		}

		/*
		 * @see FieldEditor.doStore
		 */
		protected void doStore() {
			// Rows are written in the list's current order.
			String s = createList(list.getItems());
			if (s != null) {
				getPreferenceStore().setValue(getPreferenceName(), s);
			}
		}

		/**
		 * Returns this field editor's right box control.
		 * 
		 * @param parent
		 *            the parent control
		 * @return the right Grid control
		 */
		public Composite getRightBoxControl(Composite parent) {
			// The controls are built only once; later calls only check that the parent is
			// unchanged.
			if (rightBox == null) {
				Control control = getLabelControl(parent);

				// This GC only supplies the device on which the listeners below create new
				// colours.
				GC gc = new GC(control);

				rightBox = new Composite(parent, SWT.NONE);

				// One column per extra colour plus two, so the background row fits its label, the
				// main swatch and every extra swatch. The other rows put one control across the
				// remaining columns.
				int rightBoxColumns = extraBkColorFields.length + 2;

				GridLayout gridLayout = new GridLayout(rightBoxColumns, false);
				GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

				rightBox.setLayoutData(gridData);
				rightBox.setLayout(gridLayout);

				// FontField Component

				fontFieldLabel = new Label(rightBox, SWT.NONE);
				fontFieldLabel.setText(PreferenceMessages.Control_FontField_label);
				
				fontField = new Combo(rightBox, SWT.DROP_DOWN | SWT.READ_ONLY);
				GridData gridDataFontField = new GridData(SWT.BEGINNING);
				gridDataFontField.horizontalSpan = rightBoxColumns - 1;
				gridDataFontField.widthHint = 100;
				fontField.setLayoutData(gridDataFontField);

				// Collects the names of the scalable fonts, drops duplicates and sorts them
				// alphabetically.
				FontData[] fd = rightBox.getDisplay().getFontList(null, true);
				java.util.List<String> fnames = new ArrayList<String>();
				for (int i = 0; i < fd.length; i++) {
					if (!fnames.contains(fd[i].getName())) {
						fnames.add(fd[i].getName());
					}
				}

				String[] fontNames = new String[fnames.size()];
				fnames.toArray(fontNames);

				Arrays.sort(fontNames);

				fontField.setItems(fontNames);

				fontField.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						// Rebuilds the selected row's FontData string in column 1 with only the
						// name replaced, then refreshes the preview.
						if (currentSelection != null) {
							FontData fontdata = new FontData(currentSelection[list
									.getSelectionIndex()][1]);

							fontdata.setName(fontField.getText());

							currentSelection[list.getSelectionIndex()][1] = fontdata
									.toString();
							updatePreview();
						}
					}
				});


				fontStyleFieldLabel = new Label(rightBox, SWT.NONE);
				fontStyleFieldLabel.setText(PreferenceMessages.Control_FontStyleField_label);

				fontStyleField = new Combo(rightBox, SWT.DROP_DOWN | SWT.READ_ONLY);
				GridData gridDataFontStyleField = new GridData(SWT.BEGINNING);
				gridDataFontStyleField.horizontalSpan = rightBoxColumns - 1;
				gridDataFontStyleField.widthHint = 60;
				fontStyleField.setLayoutData(gridDataFontStyleField);

				fontStyleField.setItems(new String[] { regular, italic, bold, boldItalic });

				fontStyleField.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						if (currentSelection != null) {
							FontData fontdata = new FontData(currentSelection[list
									.getSelectionIndex()][1]);

							// Maps the style text to SWT style bits; "Bold Italic" combines both
							// bits.
							if (fontStyleField.getText().equals(regular)) {
								fontdata.setStyle(SWT.NORMAL);
							}
							if (fontStyleField.getText().equals(italic)) {
								fontdata.setStyle(SWT.ITALIC);
							}
							if (fontStyleField.getText().equals(bold)) {
								fontdata.setStyle(SWT.BOLD);
							}
							if (fontStyleField.getText().equals(boldItalic)) {
								fontdata.setStyle(SWT.BOLD | SWT.ITALIC);
							}

							currentSelection[list.getSelectionIndex()][1] = fontdata
									.toString();
							updatePreview();
						}
					}
				});

				// FontSizeField Component

				fontSizeFieldLabel = new Label(rightBox, SWT.NONE);
				fontSizeFieldLabel.setText(PreferenceMessages.Control_FontSizeField_label);

				// Unlike the other combos this one is editable, but values reach the table only
				// through widgetSelected.
				fontSizeField = new Combo(rightBox, SWT.NONE);
				GridData gridDataFontSizeField = new GridData(SWT.BEGINNING);
				gridDataFontSizeField.horizontalSpan = rightBoxColumns - 1;
				gridDataFontSizeField.widthHint = 25;
				fontSizeField.setLayoutData(gridDataFontSizeField);

				fontSizeField.setItems(fontSizeItems);

				fontSizeField.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						if (currentSelection != null) {
							FontData fontdata = new FontData(currentSelection[list
									.getSelectionIndex()][1]);

							// The combo text is parsed as a whole number of points, e.g. "12" sets
							// height 12.
							fontdata.setHeight(Integer.valueOf(
									fontSizeField.getText()).intValue());

							currentSelection[list.getSelectionIndex()][1] = fontdata
									.toString();
							updatePreview();
						}
					}
				});

				// TextColorField Component

				textColorFieldLabel = new Label(rightBox, SWT.NONE);
				textColorFieldLabel.setText(PreferenceMessages.Control_TextColorField_label);

				textColorField = new Label(rightBox, SWT.BORDER);
				GridData gridDataTextColorField = new GridData(SWT.BEGINNING);
				gridDataTextColorField.horizontalSpan = rightBoxColumns - 1;
				gridDataTextColorField.widthHint = 60;
				textColorField.setLayoutData(gridDataTextColorField);
				textColorField.setToolTipText(PreferenceMessages.Control_ChangeColor_hint);

				textColorField.addMouseListener(new MouseListener() {

					@Override
					public void mouseUp(MouseEvent e) {
						// Opens the colour dialog preset to the swatch's current colour; cancel
						// returns null and changes nothing.
						ColorDialog dlg = new ColorDialog(rightBox.getShell());
						if (textColorField.getBackground() != null) {
							dlg.setRGB(textColorField.getBackground().getRGB());
						}
						dlg.setText(PreferenceMessages.Diaglog_ChangeColor_title);

						RGB rgb = dlg.open();
						if (rgb != null) {
							textColorField.setBackground(new Color(gc.getDevice(), rgb.red, rgb.green, rgb.blue));
							// Text colour is stored in column 2 in the format of
							// Utils.stringOfRGB.
							currentSelection[list.getSelectionIndex()][2] = Utils.stringOfRGB(rgb);
							updatePreview();
						}
					}

					@Override
					public void mouseDoubleClick(MouseEvent e) {/* do nothing */}

					@Override
					public void mouseDown(MouseEvent e) {/* do nothing */}
				});

				// ForeGrColorField Component

				foreGrColorFieldLabel = new Label(rightBox, SWT.NONE);
				foreGrColorFieldLabel.setText(PreferenceMessages.Control_ForeGrColorField_label);

				foreGrColorField = new Label(rightBox, SWT.BORDER);
				GridData gridDataForeGrColorField = new GridData(SWT.BEGINNING);
				gridDataForeGrColorField.horizontalSpan = rightBoxColumns - 1;
				gridDataForeGrColorField.widthHint = 60;
				foreGrColorField.setLayoutData(gridDataForeGrColorField);
				foreGrColorField.setToolTipText(PreferenceMessages.Control_ChangeColor_hint);

				foreGrColorField.addMouseListener(new MouseListener() {

					@Override
					public void mouseUp(MouseEvent e) {
						ColorDialog dlg = new ColorDialog(rightBox.getShell());
						if (foreGrColorField.getBackground() != null) {
							dlg.setRGB(foreGrColorField.getBackground()
									.getRGB());
						}
						dlg.setText(PreferenceMessages.Diaglog_ChangeColor_title);

						RGB rgb = dlg.open();
						if (rgb != null) {
							foreGrColorField.setBackground(new Color(gc
									.getDevice(), rgb.red, rgb.green, rgb.blue));
							// Foreground colour goes to column 3.
							currentSelection[list.getSelectionIndex()][3] = Utils
									.stringOfRGB(rgb);
							updatePreview();
						}
					}

					@Override
					public void mouseDoubleClick(MouseEvent e) {/* do nothing */}

					@Override
					public void mouseDown(MouseEvent e) {/* do nothing */}
				});

				// BkColorField Component

				bkColorFieldLabel = new Label(rightBox, SWT.NONE);
				bkColorFieldLabel.setText(PreferenceMessages.Control_BkColorField_label);

				bkColorField = new Label(rightBox, SWT.BORDER);
				GridData gridDataBkColorField = new GridData(SWT.BEGINNING);
				gridDataBkColorField.widthHint = 60;
				bkColorField.setLayoutData(gridDataBkColorField);
				bkColorField.setToolTipText(PreferenceMessages.Control_ChangeColor_hint);

				bkColorField.addMouseListener(new MouseListener() {

					@Override
					public void mouseUp(MouseEvent e) {
						ColorDialog dlg = new ColorDialog(rightBox.getShell());
						if (bkColorField.getBackground() != null) {
							dlg.setRGB(bkColorField.getBackground().getRGB());
						}
						dlg.setText(PreferenceMessages.Diaglog_ChangeColor_title);

						RGB rgb = dlg.open();
						if (rgb != null) {
							bkColorField.setBackground(new Color(gc
									.getDevice(), rgb.red, rgb.green, rgb.blue));

							// For physical channels, column 4 holds a "#CS#"-separated list and
							// only its first entry is replaced, e.g. "A#CS#B#CS#" with new colour
							// N becomes "N#CS#B#CS#". A value without a separator is left
							// unchanged.
							if (PreferenceMessages.Element_PhysicalChannel_label.equals(currentSelection[list.getSelectionIndex()][0])) {
								String currColorLst = currentSelection[list.getSelectionIndex()][4];
								int firstSeparator = currColorLst.indexOf("#CS#");
								if (firstSeparator != -1) {
									currColorLst = new StringBuilder(Utils.stringOfRGB(rgb))
											.append(currColorLst.substring(firstSeparator, currColorLst.length())).toString();

									currentSelection[list.getSelectionIndex()][4] = currColorLst;
								}
							} else {
								currentSelection[list.getSelectionIndex()][4] = Utils.stringOfRGB(rgb);
							}
							updatePreview();
						}
					}

					@Override
					public void mouseDoubleClick(MouseEvent e) {/* do nothing */}

					@Override
					public void mouseDown(MouseEvent e) {/* do nothing */}
				});

				// extraBkcolor [i] Components

				for (int i = 0; i < extraBkColorFields.length; i++) {
					// Extra labels are named from "Color 2" onward, because the main background
					// swatch shows "Color 1" for physical channels.
					extraBkColorFields[i] = new Label(rightBox, SWT.BORDER);

					GridData gridData_i = new GridData(GridData.VERTICAL_ALIGN_CENTER);
					gridData_i.widthHint = 40;
					extraBkColorFields[i].setLayoutData(gridData_i);
					extraBkColorFields[i].setText("Color " + (i + 2));
					extraBkColorFields[i].setToolTipText(PreferenceMessages.Control_ChangeColor_hint);

					extraBkColorFields[i].addMouseListener(new MouseListener() {

						@Override
						public void mouseUp(MouseEvent e) {
							Object source = e.getSource();
							if (source != null && source instanceof Label) {
								Label label = (Label) source;
								ColorDialog dlg = new ColorDialog(label.getShell());
								if (label.getBackground() != null) {
									dlg.setRGB(label.getBackground().getRGB());
								}
								dlg.setText(PreferenceMessages.Diaglog_ChangeColor_title);

								RGB rgb = dlg.open();
								if (rgb != null) {
									label.setBackground(new Color(gc.getDevice(), rgb.red, rgb.green, rgb.blue));
									String newStringOfRGB = Utils.stringOfRGB(rgb);
									// Splits the colour list, replaces entry i+1 for clicked label
									// i, and joins again with "#CS#" after every entry. For
									// example, clicking "Color 2" (i = 0) in "A#CS#B#CS#C#CS#"
									// with colour N gives "A#CS#N#CS#C#CS#".
									String[] colorsArr = currentSelection[list.getSelectionIndex()][4].split("#CS#");
									// replace the color matching the clicked label
									for (int i = 0; i < extraBkColorFields.length; i++) {
										if (label.equals(extraBkColorFields[i])) {
											colorsArr[i+1] = newStringOfRGB;
											break;
										}
									}
									String colorsStr = "";
									for (String bkColorStr : colorsArr) {
										colorsStr = new StringBuilder(colorsStr).append(bkColorStr).append("#CS#").toString();
									}
									currentSelection[list.getSelectionIndex()][4] = colorsStr;
									updatePreview();
								}
							}
						}

						@Override
						public void mouseDoubleClick(MouseEvent e) {/* do nothing*/}

						@Override
						public void mouseDown(MouseEvent e) { /* do nothing*/}
					});
				}

				//=======================================================================================
				// FirstDirectionSizeField Component
				//=======================================================================================
				firstDirectionSizeFieldLabel = new Label(rightBox, SWT.NONE);
				firstDirectionSizeFieldLabel.setText(PreferenceMessages.Control_FirstDirectionSize_label);

				firstDirectionSizeField = new Text(rightBox, SWT.LEFT | SWT.BORDER );
				firstDirectionSizeField.setTextLimit(maxSizeDigits);
				firstDirectionSizeField.setEditable(true);
				GridData firstDirectionGridData = new GridData(SWT.BEGINNING);
				firstDirectionGridData.grabExcessHorizontalSpace = false;
				firstDirectionGridData.horizontalSpan = rightBoxColumns - 1;
				firstDirectionGridData.widthHint = 50;
				firstDirectionSizeField.setLayoutData(firstDirectionGridData);

				ModifyListener firstSizeListener = new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {
						// The first size is in column 5 with its minimum in column 6; the second
						// pair uses columns 7 and 8.
						int prefSizeIndex = 5;
						int prefMinSizeIndex = 6;
						int minValue = computeMinSizeValue(prefMinSizeIndex, prefSizeIndex);
						// The maximum passed is Integer.MAX_VALUE, so in practice only the minimum
						// and the number format are checked.
						validateSizeValues(e, prefSizeIndex, minValue, Integer.MAX_VALUE);
						updatePreview();
					}
				};
				firstDirectionSizeField.addModifyListener(firstSizeListener);

				//=======================================================================================
				// SecondDirectionSizeField Component
				//=======================================================================================
				secondDirectionSizeFieldLabel = new Label(rightBox, SWT.NONE);
				secondDirectionSizeFieldLabel.setText(PreferenceMessages.Control_SecondDirectionSize_label);

				secondDirectionSizeField = new Text(rightBox, SWT.LEFT | SWT.BORDER );
				secondDirectionSizeField.setTextLimit(maxSizeDigits);
				secondDirectionSizeField.setEditable(true);
				GridData secondDirectionGridData = new GridData(SWT.BEGINNING);
				secondDirectionGridData.grabExcessHorizontalSpace = false;
				secondDirectionGridData.horizontalSpan = rightBoxColumns - 1;
				secondDirectionGridData.widthHint = 50;
				secondDirectionSizeField.setLayoutData(secondDirectionGridData);

				ModifyListener secondSizeListener = new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {
						int prefSizeIndex = 7;
						int prefMinSizeIndex = 8;
						int minValue = computeMinSizeValue(prefMinSizeIndex, prefSizeIndex);
						validateSizeValues(e, prefSizeIndex, minValue, Integer.MAX_VALUE);
						updatePreview();
					}
				};
				secondDirectionSizeField.addModifyListener(secondSizeListener);

				//=======================================================================================
				// Adding a dispose Listener
				//=======================================================================================
				rightBox.addDisposeListener(new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent event) {
						// Dropping the references lets later code see null once the controls are
						// disposed.
						fontField = null;
						fontFieldLabel = null;
						fontStyleField = null;
						fontStyleFieldLabel = null;
						fontSizeField = null;
						fontSizeFieldLabel = null;
						textColorField = null;
						textColorFieldLabel = null;
						foreGrColorField = null;
						foreGrColorFieldLabel = null;
						bkColorField = null;
						bkColorFieldLabel = null;
						extraBkColorFields = null;
						firstDirectionSizeField = null;
						firstDirectionSizeFieldLabel = null;
						secondDirectionSizeField = null;
						secondDirectionSizeFieldLabel = null;
					}
				});

			} else {
				checkParent(rightBox, parent);
			}

			// Brings fields and preview in line with the list selection whenever the right box is
			// requested.
			selectionChanged();
			return rightBox;
		}

		/**
		 * Returns this field editor's list control.
		 * 
		 * @param parent
		 *            the parent control
		 * @return the list control
		 */
		public List getListControl(Composite parent) {
			if (list == null) {
				// Single selection, so exactly one table row is edited at a time.
				list = new List(parent, SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE
						| SWT.H_SCROLL);
				list.setFont(parent.getFont());
				list.addSelectionListener(getSelectionListener());

				list.addDisposeListener(new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent event) {
						// Cleared on dispose, so the next getListControl call builds a new list.
						list = null;
					}
				});
			} else {
				checkParent(list, parent);
			}
			return list;
		}

		public int getNumberOfControls() {
			// Two grid columns: the list and the right box.
			return 2;
		}

		/**
		 * @see org.eclipse.jface.preference.FieldEditor#dispose()
		 */
		@Override
		public void dispose() {
			// Clears the shared preview values before the cached colours are disposed.
			setPreviewPrefValues(null);
			for (Color color : colorDict.values()) {
				color.dispose();
			}
			super.dispose();
		}

		private SelectionListener getSelectionListener() {
			if (selectionListener == null) {
				createSelectionListener();
			}
			return selectionListener;
		}

		protected void selectionChanged() {
			int index = list.getSelectionIndex();

			updateFields(index);
			updatePreview();
		}

		/**
		 * Returns the first row whose element name maps, through PreferenceConstants.elementMap,
		 * to a class that obj or the model of an Element obj is an instance of. Returns -1 for
		 * null or no match.
		 */
		public int getPreferenceIndex(Object obj) {
			if (obj == null) {
				return -1;
			}
			for (int i = 0; i < list.getItemCount(); i++) {
				Class<?> modelCls = PreferenceConstants.elementMap.get(currentSelection[i][0]);
				if (modelCls != null && modelCls.isInstance(obj)) {
					return i;
				} else if (obj instanceof Element) {
					if (modelCls.isInstance(((Element) obj).getModel())) {
						return i;
					}
				}
			}
			return -1;
		}

		private void setPreviewPrefValues(String[][] valueArr) {
			// Hands the table to the shared PreferenceValueUtils instance; dispose passes null.
			PreferenceValueUtils.eINSTANCE.setSpecificPrefValues(valueArr);
		}

		private void updatePreview() {
			// The edited table is published first, so the rebuilt diagram uses the new values.
			setPreviewPrefValues(currentSelection);
			if (previewDiagram != null) {
				TopologyDiagram30 mainDiagram = (TopologyDiagram30) previewDiagram.getMainDiagram();
				/*
				 * Modify title height of channel element
				 */
				for (Element element : previewDiagram.getElements()) {
					int preferenceIndex = getPreferenceIndex(element);
					if (preferenceIndex < 0 || !(element instanceof ABElement<?>)) {
						continue;
					}
					ABElement<?> ele = (ABElement<?>) element;
					if (ele.getDefaultProperties() == null) {
						continue;
					}
					ABElementProperties currentProperties = getCurrentProperties(preferenceIndex);
					// For the first channel element found, column 9 is set to 1.2 times the height
					// of its label in the chosen font. For example, a 15-pixel label gives 18.
					// Rows without a column 9 are skipped.
					if (ele.getModel() != null & ele instanceof PhysicalChannelElement) {
						int prefTitleHeightIndex = 9;
						if (prefTitleHeightIndex >= currentSelection[preferenceIndex].length) {
							continue;
						}
						com.calveria.swt.graphics.GC serviceGc = previewDiagramController.getServiceGc();
						serviceGc.setFont(previewDiagramController.getResources().getFont(currentProperties.getFontData()));
						float newValue = serviceGc.textExtent(((PhysicalChannelElement) ele).getDisplayText()).y;
						newValue = newValue * 1.2f;
						currentSelection[preferenceIndex][prefTitleHeightIndex] = Integer.toString(Math.round(newValue), 10);
						break;
					}
				}
				// The cache is cleared and the diagram rebuilt from the kept model lists, and its
				// elements then replace the displayed ones.
				mainDiagram.clearCache();
				mainDiagram.build(channelList, ecuList);

				previewDiagram.getElements().clear();
				previewDiagram.getElements().addAll(mainDiagram.getElements());
			}

			if (previewDiagramController != null) {
				previewDiagramController.refreshView();
			}

			if (previewArea != null) {
				previewArea.redraw();
			}
		}

		private ABElementProperties getCurrentProperties(int index) {
			// Builds properties with empty text from column 4 (background), column 1 (font) and
			// column 2 (text colour). A background of "NONE" marks the background as not
			// changeable.
			String text = "";
			
			String[] pref = currentSelection[index];

			String bkColorStr = pref[4];
			String fontDataStr = pref[1];
			String textColorStr = pref[2];

			boolean canbeBkcolorChanged = !"NONE".equals(bkColorStr);
			RGB bkColor = Utils.RGBOfString(bkColorStr);
			FontData fontData = new FontData(fontDataStr);
			RGB textColor = Utils.RGBOfString(textColorStr);

			ABElementProperties abp = new ABElementProperties(text, canbeBkcolorChanged, bkColor, fontData, textColor);
			return abp;
		}

		/**
		 * Update the fields of the dialog.
		 * 
		 * @param currentSelectionIndex
		 *            the current element index
		 */
		private void updateFields(int currentSelectionIndex) {
			// Columns missing from a short row are read as "NONE", which disables or hides the
			// matching controls below.
			if (currentSelection == null || currentSelection.length <= 0) {
				return;
			}

			String[] currentProp = this.currentSelection[currentSelectionIndex];

			int currentPropLen = currentProp.length;
			if (currentPropLen == 0) {
				return;
			}
			
			String elementName = currentProp[0];

			int fontdataIndex = 1;
			String fontDataString  = (fontdataIndex < currentPropLen) ?
					currentProp[fontdataIndex] : "NONE";

			int fontcolorIndex = 2;
			String textColorString =  (fontcolorIndex < currentPropLen) ?
					currentProp[fontcolorIndex] : "NONE";

			int foregrcolorIndex = 3;
			String foreGrColorString =  (foregrcolorIndex < currentPropLen) ?
					currentProp[foregrcolorIndex] : "NONE";

			int bkcolorIndex = 4;
			String bkColorString =  (bkcolorIndex < currentPropLen) ?
					currentProp[bkcolorIndex] : "NONE";

			// The size columns 5 and 7 read as "NONE" when the row is too short, e.g. a row of
			// length 6 has column 5 but no column 7.
			String firstSizeString = (5 >= currentSelection[currentSelectionIndex].length) ?
					"NONE" : currentSelection[currentSelectionIndex][5];

			String secondSizeString = (7 >= currentSelection[currentSelectionIndex].length) ?
					"NONE" : currentSelection[currentSelectionIndex][7];
					
					
					if (!"NONE".equals(fontDataString)) {
						fontField.setEnabled(true);
						fontFieldLabel.setEnabled(true);
						fontStyleField.setEnabled(true);
						fontStyleFieldLabel.setEnabled(true);
						fontSizeField.setEnabled(true);
						fontSizeFieldLabel.setEnabled(true);

						FontData fontData = new FontData(fontDataString);

						if (fontData.getName() != null) {
							fontField.setText(fontData.getName());
						}
						// Only these four style values set the style combo; any other value leaves
						// its text as it was.
						if (fontData.getStyle() == SWT.NORMAL) {
							fontStyleField.setText(regular);
						}
						if (fontData.getStyle() == SWT.ITALIC) {
							fontStyleField.setText(italic);
						}
						if (fontData.getStyle() == SWT.BOLD) {
							fontStyleField.setText(bold);
						}
						if (fontData.getStyle() == (SWT.BOLD | SWT.ITALIC)) {
							fontStyleField.setText(boldItalic);
						}
						fontSizeField.setText(new StringBuilder(String.valueOf(
								fontData.getHeight())).toString());
					} else {
						fontField.setEnabled(false);
						fontFieldLabel.setEnabled(false);
						fontStyleField.setEnabled(false);
						fontStyleFieldLabel.setEnabled(false);
						fontSizeField.setEnabled(false);
						fontSizeFieldLabel.setEnabled(false);
					}

					Control control = getLabelControl(rightBox.getParent());
					// A temporary GC on the label only supplies the device, and it is disposed at
					// once.
					GC gc = new GC(control);
					Device device = gc.getDevice();
					gc.dispose();

					if (!"NONE".equals(textColorString)) {
						textColorField.setEnabled(true);
						textColorFieldLabel.setEnabled(true);

						// getColor reuses colours by RGB, so refreshing the fields does not
						// allocate a new Color each time.
						textColorField.setBackground(getColor(device, Utils.RGBOfString(textColorString)));
					} else {
						textColorField.setBackground(device.getSystemColor(SWT.COLOR_WHITE));
						textColorField.setEnabled(false);
						textColorFieldLabel.setEnabled(false);
					}

					if (!"NONE".equals(foreGrColorString)) {
						foreGrColorField.setEnabled(true);
						foreGrColorFieldLabel.setEnabled(true);

						foreGrColorField.setBackground(getColor(device, Utils.RGBOfString(foreGrColorString)));
					} else {
						foreGrColorField.setBackground(device.getSystemColor(SWT.COLOR_WHITE));
						foreGrColorField.setEnabled(false);
						foreGrColorFieldLabel.setEnabled(false);
					}

					// For physical channels, column 4 is split on "#CS#". Entry 0 goes to the main
					// swatch and the next entries to the extra swatches, which are made visible,
					// so the list needs at least PHC_COLOR_LIST.length entries.
					if (PreferenceMessages.Element_PhysicalChannel_label.equals(elementName)) {
						bkColorField.setText("Color 1");

						String[] bkColors = bkColorString.split("#CS#");
						if (!"NONE".equals(bkColors[0])) {
							bkColorField.setEnabled(true);
							bkColorFieldLabel.setEnabled(true);

							bkColorField.setBackground(getColor(device, Utils.RGBOfString(bkColors[0])));
						} else {
							bkColorField.setBackground(device.getSystemColor(SWT.COLOR_WHITE));
							bkColorField.setEnabled(false);
							bkColorFieldLabel.setEnabled(false);
						}

						for (int i=0; i<extraBkColorFields.length; i++) {
							extraBkColorFields[i].setVisible(true);

							if (!"NONE".equals(bkColors[i+1])) {
								extraBkColorFields[i].setEnabled(true);

								extraBkColorFields[i].setBackground(getColor(device, Utils.RGBOfString(bkColors[i+1])));
							} else {
								extraBkColorFields[i].setBackground(device.getSystemColor(SWT.COLOR_WHITE));
								extraBkColorFields[i].setEnabled(false);
							}
						}
					} else {
						bkColorField.setText("       ");

						// Other elements hide the extra swatches and treat column 4 as a single
						// colour.
						for (Label label : extraBkColorFields) {
							label.setVisible(false);
						}
						if (!"NONE".equals(bkColorString)) {
							bkColorField.setEnabled(true);
							bkColorFieldLabel.setEnabled(true);

							bkColorField.setBackground(getColor(device, Utils.RGBOfString(bkColorString)));
						} else {
							bkColorField.setBackground(device.getSystemColor(SWT.COLOR_WHITE));
							bkColorField.setEnabled(false);
							bkColorFieldLabel.setEnabled(false);
						}
					}


					//... firstDirectionSizeField
					if (!"NONE".equals(firstSizeString.trim())) {
						firstDirectionSizeField.setVisible(true);
						firstDirectionSizeFieldLabel.setVisible(true);

						// Setting the text fires the modify listener, which validates the value,
						// writes it back and refreshes the preview.
						firstDirectionSizeField.setText(firstSizeString);
					} else {
						firstDirectionSizeField.setVisible(false);
						firstDirectionSizeFieldLabel.setVisible(false);
					}

					//... secondDirectionSizeField
					if (!"NONE".equals(secondSizeString.trim())) {
						secondDirectionSizeField.setVisible(true);
						secondDirectionSizeFieldLabel.setVisible(true);

						secondDirectionSizeField.setText(secondSizeString);
					} else {
						secondDirectionSizeField.setVisible(false);
						secondDirectionSizeFieldLabel.setVisible(false);
					}
		}

		private Color getColor(Device device, RGB rgb) {
			// Each distinct RGB value is allocated once and kept until dispose().
			Color color = colorDict.get(rgb);
			if (color == null) {
				color = new Color(device, rgb);
				colorDict.put(rgb, color);
			}
			return color;
		}

		public void setFocus() {
			if (list != null) {
				list.setFocus();
			}
		}

		/*
		 * (non-Javadoc) Method declared on FieldEditor.
		 */
		public void setEnabled(boolean enabled, Composite parent) {
			super.setEnabled(enabled, parent);
			getListControl(parent).setEnabled(enabled);
		}

		private void validateSizeValues(ModifyEvent e, int prefSizeIndex, int minValue, int maxValue) {
			if (!(e.getSource() instanceof Text)) {
				return;
			}

			boolean isValid = true;       /* is entered data valid?     */
			boolean isNumber = true;      /* is a number?               */
			// Row 0 of errorMsg belongs to the first size field (column 5) and row 1 to the
			// second.
			int index = (5 == prefSizeIndex ? 0 : 1);
			String controlName = (5 == prefSizeIndex ? 
					firstDirectionSizeFieldLabel.getText() : secondDirectionSizeFieldLabel.getText());

			Text s = (Text) e.getSource();
			String text = s.getText().trim();

			int value = 0;
			try {
				// The trimmed text is parsed as decimal; "12a" or "" fails and records the integer
				// message.
				value = Integer.parseInt(text, 10);
			} catch (NumberFormatException nfe) {
				isValid = false;
				isNumber = false;
			}
			if (isNumber) {
				errorMsg[index][0] = "";

				// With minimum 20, "15" records the below-minimum message and leaves the table
				// unchanged. "25" clears this field's messages and stores "25" in the size column.
				if (value < minValue) {
					isValid = false;
					errorMsg[index][1] = new StringBuilder(controlName)
							.append(" Value must not be less than minimal value (")
							.append(minValue)
							.append("). ").toString();
				} else {
					errorMsg[index][1] = "";
				}
				if (value > maxValue) {
					isValid = false;
					errorMsg[index][2] = new StringBuilder(controlName)
							.append(" Value must not exceed the size of its container (")
							.append(maxValue)
							.append("). ").toString();
				} else {
					errorMsg[index][2] = "";
				}
			} else {
				errorMsg[index][0] = new StringBuilder(controlName)
						.append(" Value must be an Integer value. ").toString();
			}
			// Invalid input shows every collected message of both fields. Valid input clears this
			// field's messages and shows any left for the other field, or clears the error.
			if (!isValid) {				
				getPage().setErrorMessage(getErrorMessages());
			} else {
				errorMsg[index][0] = "";
				errorMsg[index][1] = "";
				errorMsg[index][2] = "";

				String errStr = getErrorMessages();
				if (errStr.trim().isEmpty()) {
					clearErrorMessage();
				} else {
					PreferencePage.this.setErrorMessage(errStr);
				}

				// Only a valid value reaches the table, so the stored preference keeps the last
				// valid size.
				currentSelection[list.getSelectionIndex()][prefSizeIndex] = text.trim();
			}
			setIsValid(isValid);
			// The page's validity is recomputed after each edit, using the valid flag just set.
			PreferencePage.this.checkState();
		}

		private String getErrorMessages() {
			// Concatenates every non-blank message, first field before second, in column order.
			String errString = "";
			for (String[] errors : errorMsg) {
				for (String error : errors) {
					if (error != null && !error.trim().isEmpty()) {
						errString = new StringBuilder(errString).append(error).toString();
					}
				}
			}
			return errString;
		}

		private int computeMinSizeValue(int prefMinSizeIndex, int prefSizeIndex) {
			int currentSelectionIndex = list.getSelectionIndex();
			// If the minimum cannot be parsed, the error is logged and Integer.MAX_VALUE is kept.
			// Any six-digit size then fails the minimum check.
			int minValue = Integer.MAX_VALUE;
			try {
				minValue = Integer.parseInt(
						currentSelection[currentSelectionIndex][prefMinSizeIndex].trim(), 10);
			} catch (NumberFormatException ex) {
				IStatus status = new Status(IStatus.ERROR, "com.calveria.autosar.diagram.topology30", ex.getMessage());
				Activator.getDefault().getLog().log(status);
			}

			return minValue;
		}
	} //class Topo3xElementsPropertiesEditor
		
} //class PreferencePage
