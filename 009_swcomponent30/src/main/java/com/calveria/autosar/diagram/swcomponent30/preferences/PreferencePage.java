/*
 * Builds a two-tab preference page for the component diagram. One tab holds an inherit_common
 * checkbox and the common fields; the other holds an editor for the appearance of each element
 * kind. That editor keeps each kind's settings as a row of strings in currentSelection, which is
 * loaded from and stored to one delimited preference string. Its font, color and size controls
 * rewrite the selected row and then repaint a preview diagram drawn from an in-memory sample
 * model. Size entries are checked against limits taken from other rows, and any error text is
 * shown on the page.
 */
package com.calveria.autosar.diagram.swcomponent30.preferences;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;
import autosar3x.swcomponent.communication.ClientComSpec;
import autosar3x.swcomponent.communication.ServerComSpec;
import autosar3x.swcomponent.communication.UnqueuedReceiverComSpec;
import autosar3x.swcomponent.communication.UnqueuedSenderComSpec;
import autosar3x.swcomponent.components.ApplicationSoftwareComponentType;
import autosar3x.swcomponent.components.CalprmComponentType;
import autosar3x.swcomponent.components.ComplexDeviceDriverComponentType;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.EcuAbstractionComponentType;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.components.SensorActuatorSoftwareComponentType;
import autosar3x.swcomponent.components.ServiceComponentType;
import autosar3x.swcomponent.datatype.datatypes.Datatype;
import autosar3x.swcomponent.measurementandcalibration.characteristic.CalprmElementPrototype;
import autosar3x.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar3x.swcomponent.portinterface.ApplicationError;
import autosar3x.swcomponent.portinterface.ClientServerInterface;
import autosar3x.swcomponent.portinterface.DataElementPrototype;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar3x.swcomponent.portinterface.OperationPrototype;
import autosar3x.swcomponent.portinterface.PortInterface;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.util.Autosar3xFactory;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.emf.preview.PreviewDiagram;
import com.calveria.autosar.diagram.emf.preview.PreviewDiagramController;
import com.calveria.autosar.diagram.preferences.DiagramPreferencePage;
import com.calveria.autosar.diagram.preferences.PreferencePageUtils;
import com.calveria.autosar.diagram.swcomponent30.editors.ComponentTypeDiagram30;
import com.calveria.autosar.diagram.swcomponent30.elements.ComponentTypeElement;
import com.calveria.autosar.diagram.swcomponent30.elements.ConnectorElement;
import com.calveria.autosar.diagram.swcomponent30.elements.InternalBehaviorElement;
import com.calveria.autosar.diagram.swcomponent30.elements.PortInterfaceElement;
import com.calveria.autosar.diagram.swcomponent30.elements.PortPrototypeContentElement;
import com.calveria.autosar.diagram.swcomponent30.internal.Activator;
import com.calveria.autosar.diagram.swcomponent30.utils.PreferenceValueUtils;
import com.calveria.swt.SwtResources;
import com.calveria.swt.diagrams.Element;

import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
 * Every field editor from both tabs is registered through addField. Changes to the inherit_common
 * value turn the common tab's controls on or off through setEnableCommonSetting.
 */
public class PreferencePage extends DiagramPreferencePage {

	/**
	 * Page composite of the common tab, as returned by createTabPage(0). setEnableCommonSetting
	 * walks its children, so this must be assigned before anything loads the inherit_common
	 * editor.
	 */
	private Composite commonPage = null;

	/**
	 * Checkbox editor for inherit_common. Its doLoad and doLoadDefault overrides apply the loaded
	 * value to the common tab straight away.
	 */
	private BooleanFieldEditor inheritFieldEditor = null;

	public String getDescription() {
		return PreferenceMessages.Page_description;
	}

	public void init(IWorkbench workbench) {
	}

	protected String getPreferencePageID() {
		return "com.calveria.autosar.diagram.swcomponent30.preferencePage"; //$NON-NLS-1$
	}

	/**
	 * The superclass handles the event first. Only VALUE changes coming from the inherit_common
	 * checkbox go on to enable or disable the common settings, using the event's new Boolean
	 * value. Changes from every other editor stop after the superclass call.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if (!event.getProperty().equals(FieldEditor.VALUE)) {
			return;
		}

		Object source = event.getSource();
		if (source != null && source instanceof BooleanFieldEditor) {
			BooleanFieldEditor bfe = (BooleanFieldEditor) source;
			if ("inherit_common".equals(bfe.getPreferenceName())) {
				setEnableCommonSetting((Boolean) event.getNewValue());
			}
		}
	}

	/**
	 * The specific tab is added to the folder before the common tab, so it appears first. Both
	 * tabs are built before initialize and checkState run, so every editor passed to addField
	 * exists by then.
	 */
	protected Control createContents(Composite parent) {
		Composite contentComposite = PreferencePageUtils.createComposite(parent, 1, 1, GridData.FILL_BOTH, 0, 0);
		PreferencePageUtils.createVerticalSpacer(parent, 1);

		TabFolder tabFolder = new TabFolder(contentComposite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		tabFolder.setLayoutData(gd);
		createTabPage(1, tabFolder, PreferenceMessages.SpecificTab_description);
		// The common tab gets an empty description. Its result is stored in commonPage here,
		// before initialize(), because loading the inherit_common editor calls
		// setEnableCommonSetting, and that method reads commonPage.
		commonPage = createTabPage(0, tabFolder, "");

		initialize();
		checkState();

		return contentComposite;
	}

	protected IPreferenceStore doGetPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}

	/**
	 * Builds one tab and returns the two-column page composite inside it, not the tab's own
	 * control. A kind of 0 fills the common tab and 1 fills the element-properties tab. Any other
	 * value leaves the page with only its description label and spacer.
	 */
	private Composite createTabPage(int kind, TabFolder tabFolder, String description) {

		Composite tabItemComp = PreferencePageUtils.createComposite(tabFolder, 1, 1, GridData.FILL_BOTH);
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setControl(tabItemComp);

		Composite pageComp = PreferencePageUtils.createComposite(tabItemComp, 2, 1, GridData.FILL_BOTH);
		PreferencePageUtils.createWrapLabel(pageComp, description, 2);

		PreferencePageUtils.createVerticalSpacer(pageComp, 1);
		switch (kind) {
		case 0: {

			tabItem.setText(PreferenceMessages.CommonTab_label);
			// The two overrides call setEnableCommonSetting with the stored or default value, so
			// the common fields match the checkbox after a load or a restore of defaults as well
			// as after a click.
			inheritFieldEditor = new BooleanFieldEditor("inherit_common",
					PreferenceMessages.InheritCommonSetting_label, pageComp) {

				@Override
				protected void doLoad() {
					super.doLoad();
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

			// The common fields are nested as scrolled composite, then plain composite, then
			// expandable section. setEnableCommonSetting finds the section by following the first
			// child at each of these levels, so this nesting has to stay as it is.
			ScrolledComposite customizeScrolledComp = PreferencePageUtils.createScrolledComposite(pageComp, 1);
			Composite customizeComp = PreferencePageUtils.createComposite(customizeScrolledComp, 1, 1, GridData.FILL_BOTH);
			customizeScrolledComp.setContent(customizeComp);

			Composite customizeExpansibleComp = PreferencePageUtils.createExpansibleComposite(customizeComp, PreferenceMessages.CustomizeCommonSetting_label);

			addGeneralFields(customizeExpansibleComp);

			break;
		}
		case 1: {

			tabItem.setText(PreferenceMessages.SpecificTab_label);

			ScrolledComposite swcScrolledComposite = PreferencePageUtils.createScrolledComposite(pageComp, 1);

			Composite swcBodyComposite = PreferencePageUtils.createComposite(swcScrolledComposite, 1, 1, GridData.FILL_BOTH);
			swcScrolledComposite.setContent(swcBodyComposite);

			Composite swcPropertiesComposite = PreferencePageUtils.createExpansibleComposite(swcBodyComposite, PreferenceMessages.ElementProperties_label);

			addElementPropertySettingFields(swcPropertiesComposite);

			break;
		}
		default:
			break;
		}

		return pageComp;
	}

	/**
	 * A value of true means the common settings are inherited. In that case the first expandable
	 * section under each scrolled composite is collapsed and disabled, and so is the scroller. A
	 * value of false enables both but leaves the section collapsed until the user opens it. The
	 * method relies on the nesting built in createTabPage case 0.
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
						// The section is only forced shut when disabling. Re-enabling keeps
						// whatever expansion state the section already has.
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

	protected void addElementPropertySettingFields(Composite parent) {
		SWCElementsPropertiesEditor fElementViewer = new SWCElementsPropertiesEditor("swc_element_properties", "Elements:", parent);
		addField(fElementViewer);
	}

	/**
	 * Field editor that shows one list entry per element kind, with font, color and size controls
	 * beside it and a preview canvas below. Every row of currentSelection uses fixed columns: 0
	 * name, 1 FontData string, 2 text color, 3 foreground color, 4 background color, 5 first size,
	 * 6 its minimum, 7 second size, 8 its minimum, 9 title height. A value of "NONE" marks a
	 * property that the kind does not have.
	 */
	class SWCElementsPropertiesEditor extends FieldEditor {
		private List list;

		private Composite rightBox;

		private Label previewAreaLabel;

		private Canvas previewArea;

		/* Start for font field */
		private Label fontFieldLabel;

		private Combo fontField;

		private Label fontStyleFieldLabel;

		private Combo fontStyleField;

		private Label fontSizeFieldLabel;

		private Combo fontSizeField;

		/* Start for color field */
		private Label textColorFieldLabel;

		private Label textColorField;

		private Label foreGrColorFieldLabel;

		private Label foreGrColorField;

		private Label bkColorFieldLabel;

		private Label bkColorField;

		/* Start for common size field */
		private Label firstDirectionSizeFieldLabel;

		private Text firstDirectionSizeField;

		private Label secondDirectionSizeFieldLabel;

		private Text secondDirectionSizeField;

		PreviewDiagram previewDiagram = null;

		PreviewDiagramController previewDiagramController = null;

		Cursor zoomInCursor = null;

		Cursor zoomOutCursor = null;
		/**
		 * Most characters each size Text field accepts, through setTextLimit.
		 */
		private int maxSizeDigits = 6;
		private boolean valid = true;
		/**
		 * Working copy of the preference rows, indexed like the list items. Listeners edit it in
		 * place, and doStore serialises it.
		 */
		private String[][] currentSelection;
		/**
		 * Suggested heights for the font size combo. The combo is created with SWT.NONE, so its
		 * text can also be typed.
		 */
		private final String[] fontSizeItems = { "5", "6", "7", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };
		private final String regular = "Regular";
		private final String italic = "Italic";
		private final String bold = "Bold";
		private final String boldItalic = "Bold Italic";
		/**
		 * Pending size errors. Row 0 is the first-size field and row 1 the second. Columns hold
		 * the not-an-integer, below-minimum and above-maximum messages, and getErrorMessages joins
		 * every non-empty cell.
		 */
		private String[][] errorMsg = new String[2][3];

		private SelectionListener selectionListener;

		/** colorDict contains all flyweight colors created */
		protected final Map<RGB, Color> colorDict = new HashMap<RGB, Color>();

		/**
		 * createControl from JFace FieldEditor calls doFillIntoGrid, so every widget, the cursors
		 * and the preview exist by the time the constructor returns.
		 */
		protected SWCElementsPropertiesEditor(String name, String labelText, Composite parent) {
			init(name, labelText);
			createControl(parent);
		}

		/**
		 * Adjust the horizontal span of this field to be <code>numColumns</code>
		 * which must be at least two columns. The default implementation sets the
		 * horizontal span of the label and list widget.
		 */
		protected void adjustForNumColumns(int numColumns) {
			// The label spans all columns and the list takes one column less, which leaves the
			// last column for the right box created in doFillIntoGrid.
			Control control = getLabelControl();
			((GridData) control.getLayoutData()).horizontalSpan = numColumns;
			((GridData) list.getLayoutData()).horizontalSpan = numColumns - 1;

		}

		/**
		 * The shared listener reacts only to events from the element list and ignores any other
		 * widget it might be attached to.
		 */
		public void createSelectionListener() {
			selectionListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					Widget widget = event.widget;
					if (widget == list) {
						selectionChanged();
					}
				}
			};
		}

		/**
		 * Reports the result of the most recent size validation. validateSizeValues sets it and
		 * then asks the page to recheck its state.
		 */
		public boolean isValid() {
			return valid;
		}

		public void setIsValid(boolean isValid) {
			valid = isValid;
		}

		/**
		 * Fill this field editor's basic controls into the given parent: the
		 * label, the element list, the property controls and the preview area.
		 */
		protected void doFillIntoGrid(Composite parent, int numColumns) {
			// The list is created before the right box because getRightBoxControl ends with
			// selectionChanged, which reads the list. At that moment currentSelection and the
			// preview are still null, so that call only publishes the null table.
			Control control = getLabelControl(parent);
			GridData gdLeft = new GridData();
			gdLeft.horizontalSpan = numColumns;
			control.setLayoutData(gdLeft);
			list = getListControl(parent);
			gdLeft = new GridData(GridData.FILL_HORIZONTAL);
			gdLeft.verticalAlignment = SWT.FILL;
			gdLeft.horizontalSpan = numColumns - 1;
			gdLeft.grabExcessHorizontalSpace = true;
			list.setLayoutData(gdLeft);

			rightBox = getRightBoxControl(parent);

			// Create a label for preview section
			previewAreaLabel = new Label(parent, SWT.NONE);
			previewAreaLabel.setText("Preview:"); //$NON-NLS-1$
			GridData gdDown = new GridData(GridData.FILL_BOTH);
			gdDown.verticalAlignment = SWT.FILL;
			gdDown.horizontalSpan = numColumns;
			previewAreaLabel.setLayoutData(gdDown);

			// Double buffering, with no background clear, lets the preview controller repaint the
			// whole canvas without flicker. The scrollbars exist but are only enabled at full-size
			// zoom.
			previewArea = new Canvas(parent, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			// at beginning, the preview canvas cannot scroll if the content cannot fill all the preview
			// the scroll only can be enabled after the user click zoom button
			previewArea.getHorizontalBar().setEnabled(false);
			previewArea.getVerticalBar().setEnabled(false);

			GridData previewAreaGridData = new GridData(GridData.FILL_BOTH);
			previewAreaGridData.horizontalSpan = numColumns;
			previewAreaGridData.grabExcessHorizontalSpace = true;
			previewAreaGridData.grabExcessVerticalSpace = true;
			previewAreaGridData.minimumHeight = 500;
			previewArea.setLayoutData(previewAreaGridData);
			previewArea.setSize(300, 300);

			// Initialize SWT resources
			final SwtResources resource = SwtResources.getSharedInstance(SwtResources.class);
			// The zoom cursors are built from the shared plugin images with their hotspot at pixel
			// (5, 5).
			zoomInCursor = new Cursor(previewArea.getDisplay(), resource.getImage("full/etool16/zoomplus.gif").getImageData(), 5, 5);
			zoomOutCursor = new Cursor(previewArea.getDisplay(), resource.getImage("full/etool16/zoomminus.gif").getImageData(), 5, 5);

			// Create a component type diagram
			createPreviewDiagram();

			// Create a preview diagram controller
			previewDiagramController = new ZoomOnClickPreviewController(this, previewDiagram, 10, 1.0f, previewArea);
			// Fit-to-page runs before the listener below is attached, so the code after the
			// listener sets the first label and cursor itself.
			previewDiagramController.setFitToPageZoom();

			// Keeps the label, cursor and scrollbars in step with the controller. With zoom
			// inactive the canvas shows full size with the system cursor and no scrolling. At zoom
			// 1 it can scroll and offers the zoom-out cursor. Any other zoom shows the percentage
			// with the zoom-in cursor and no scrolling.
			previewDiagramController.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(java.beans.PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals("zoomOrScroll")) {
						if (!previewDiagramController.isZoomActive()) {
							previewArea.setCursor(resource.getSystemCursor(0));
							previewAreaLabel.setText("Preview: (Full size)"); //$NON-NLS-1$

							// when diagram use full size, canvas scroll should not be enabled
							previewArea.getHorizontalBar().setEnabled(false);
							previewArea.getVerticalBar().setEnabled(false);
							return;
						}

						float zoom = previewDiagramController.getZoom();
						if (zoom == 1F) {
							previewAreaLabel.setText("Preview: (Full size)"); //$NON-NLS-1$
							previewArea.setCursor(zoomOutCursor);

							// when zoomed in to full size, the canvas can scroll
							previewArea.getHorizontalBar().setEnabled(true);
							previewArea.getVerticalBar().setEnabled(true);
						} else {
							// At most two decimals are shown, in the default locale's format. For
							// example, a zoom of 0.45678 gives 45.678 and is shown as "45.68%".
							NumberFormat nf = NumberFormat.getInstance();
							nf.setMaximumFractionDigits(2);

							previewAreaLabel.setText("Preview: (Zoom = " + nf.format(zoom * 100) + "%)"); //$NON-NLS-1$
							previewArea.setCursor(zoomInCursor);

							// when just zoom out the diagram, canvas scroll should not be enabled
							previewArea.getHorizontalBar().setEnabled(false);
							previewArea.getVerticalBar().setEnabled(false);
						}
					}
				}
			});

			// Applies the state that fit-to-page produced, since that happened before the listener
			// existed.
			float zoom = previewDiagramController.getZoom();
			if (zoom == 1F) {
				previewAreaLabel.setText("Preview: (Full size)"); //$NON-NLS-1$
			} else {
				previewArea.setCursor(zoomInCursor);
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(2);
				previewAreaLabel.setText("Preview: (Zoom = " + nf.format(zoom * 100) + "%)");
			}

		}

		/**
		 * Builds a throwaway sample model for the preview: two datatypes, a client-server, a
		 * sender-receiver and a calibration interface with content, three empty service
		 * interfaces, and six component types. Ports with and without com specs connect them, and
		 * five of the components get an internal behavior holding a runnable. The diagram is then
		 * built from the port interfaces and component types, and its elements are handed to the
		 * preview.
		 */
		private void createPreviewDiagram() {

			Set<PortInterface> buildPortInterfaces = new HashSet<PortInterface>();
			Set<PortInterface> invisibleUsedPortInterfaces = new HashSet<PortInterface>();
			ArrayList<ComponentType> componentTypes = new ArrayList<ComponentType>();

			// Datatypes, component types and internal behaviors are placed in this package. The
			// overridden findInternalBehaviors looks up behaviors only inside a component's
			// package, so the behaviors must share it with their components.
			ARPackage rootPackage = Autosar3xFactory.eINSTANCE.createARPackage();
			final ComponentTypeDiagram30 mainDiagram = createPreferenceDiagram();
			previewDiagram = new PreviewDiagram(mainDiagram);

			Datatype booleanType = Autosar3xFactory.eINSTANCE.createBooleanType();
			booleanType.setShortName("BooleanType");
			booleanType.setARPackage(rootPackage);
			Datatype integerType = Autosar3xFactory.eINSTANCE.createIntegerType();
			integerType.setShortName("IntegerType");
			integerType.setARPackage(rootPackage);

			ClientServerInterface csi = Autosar3xFactory.eINSTANCE.createClientServerInterface();
			csi.setShortName("ClientServerInterface");
			OperationPrototype op = Autosar3xFactory.eINSTANCE.createOperationPrototype();
			op.setShortName("OperationPrototype");
			op.setClientServerInterface(csi);
			ApplicationError ae = Autosar3xFactory.eINSTANCE.createApplicationError();
			ae.setShortName("ApplicationError");
			ae.setErrorCode(0);
			ae.setClientServerInterface(csi);
			buildPortInterfaces.add(csi);

			SenderReceiverInterface sri = Autosar3xFactory.eINSTANCE.createSenderReceiverInterface();
			sri.setShortName("SenderReceiverInterface");
			DataElementPrototype dep = Autosar3xFactory.eINSTANCE.createDataElementPrototype();
			dep.setShortName("DataElementPrototype");
			dep.setType(integerType);
			dep.setSenderReceiverInterface(sri);
			// add a second data element that no com spec references
			DataElementPrototype dep_noRef = Autosar3xFactory.eINSTANCE.createDataElementPrototype();
			dep_noRef.setShortName("DataEle_notReferenced");
			dep_noRef.setType(booleanType);
			// The unreferenced element is inserted at index 1. The com specs below take element 0
			// of this list, so they pick dep rather than this one.
			sri.getDataElements().add(1, dep_noRef);
			ModeDeclarationGroupPrototype mdgp = Autosar3xFactory.eINSTANCE.createModeDeclarationGroupPrototype();
			mdgp.setShortName("ModeDeclarationGroupPrototype");
			mdgp.setSenderReceiverInterface(sri);
			buildPortInterfaces.add(sri);

			CalprmInterface ci = Autosar3xFactory.eINSTANCE.createCalprmInterface();
			ci.setShortName("CalprmInterface");
			CalprmElementPrototype cep = Autosar3xFactory.eINSTANCE.createCalprmElementPrototype();
			cep.setShortName("CalprmElementPrototype");
			cep.setCalprmInterface(ci);
			cep.setType(booleanType);
			buildPortInterfaces.add(ci);

			ClientServerInterface csi2 = Autosar3xFactory.eINSTANCE.createClientServerInterface();
			csi2.setShortName("CSI_Sample2");
			// The three *_Sample2 interfaces are marked as services and given no operations or
			// elements. They feed the service-style ports that have no com spec.
			csi2.setIsService(true);
			buildPortInterfaces.add(csi2);
			SenderReceiverInterface sri2 = Autosar3xFactory.eINSTANCE.createSenderReceiverInterface();
			sri2.setShortName("SRI_Sample2");
			sri2.setIsService(true);
			buildPortInterfaces.add(sri2);
			CalprmInterface ci2 = Autosar3xFactory.eINSTANCE.createCalprmInterface();
			ci2.setShortName("CalprmIf_Sample2");
			ci2.setIsService(true);
			buildPortInterfaces.add(ci2);

			// One instance of each of the six component kinds is added to componentTypes in this
			// order. That list is what mainDiagram.build lays out.
			ApplicationSoftwareComponentType asct = Autosar3xFactory.eINSTANCE.createApplicationSoftwareComponentType();
			asct.setShortName("ApplicationSoftwareComponentType");
			asct.setARPackage(rootPackage);
			componentTypes.add(asct);
			ComplexDeviceDriverComponentType cddct = Autosar3xFactory.eINSTANCE.createComplexDeviceDriverComponentType();
			cddct.setShortName("ComplexDeviceDriverComponentType");
			cddct.setARPackage(rootPackage);
			componentTypes.add(cddct);
			EcuAbstractionComponentType eact = Autosar3xFactory.eINSTANCE.createEcuAbstractionComponentType();
			eact.setShortName("EcuAbstractionComponentType");
			eact.setARPackage(rootPackage);
			componentTypes.add(eact);
			SensorActuatorSoftwareComponentType sasct = Autosar3xFactory.eINSTANCE.createSensorActuatorSoftwareComponentType();
			sasct.setShortName("SensorActuatorSoftwareComponentType");
			sasct.setARPackage(rootPackage);
			componentTypes.add(sasct);
			ServiceComponentType sct = Autosar3xFactory.eINSTANCE.createServiceComponentType();
			sct.setShortName("ServiceComponentType");
			sct.setARPackage(rootPackage);
			componentTypes.add(sct);
			CalprmComponentType cct = Autosar3xFactory.eINSTANCE.createCalprmComponentType();
			cct.setShortName("CalprmComponentType");
			cct.setARPackage(rootPackage);
			componentTypes.add(cct);

			PPortPrototype ppp_sri = Autosar3xFactory.eINSTANCE.createPPortPrototype();
			ppp_sri.setShortName("PPort_SRI");
			ppp_sri.setProvidedInterface(sri);
			ppp_sri.setComponentType(asct);
			UnqueuedSenderComSpec uscs = Autosar3xFactory.eINSTANCE.createUnqueuedSenderComSpec();
			uscs.setPPortPrototype(ppp_sri);
			// The size checks protect the get(0) calls. The com spec is tied to the first data
			// element or operation only when one exists.
			if (sri.getDataElements().size() > 0) {
				uscs.setDataElement(sri.getDataElements().get(0));
			}

			// Several ports deliberately share a short name, such as PPort_noComSpec and
			// RPort_CalprmIf. They hang off different components and show the preview styles for
			// ports without a com spec.
			PPortPrototype ppp_sri2_noComSpec = Autosar3xFactory.eINSTANCE.createPPortPrototype();
			ppp_sri2_noComSpec.setShortName("PPort_noComSpec");
			ppp_sri2_noComSpec.setProvidedInterface(sri2);
			ppp_sri2_noComSpec.setComponentType(sct);

			RPortPrototype rpp_sri = Autosar3xFactory.eINSTANCE.createRPortPrototype();
			rpp_sri.setShortName("RPort_SRI");
			rpp_sri.setRequiredInterface(sri);
			rpp_sri.setComponentType(asct);
			UnqueuedReceiverComSpec urcs = Autosar3xFactory.eINSTANCE.createUnqueuedReceiverComSpec();
			urcs.setRPortPrototype(rpp_sri);
			if (sri.getDataElements().size() > 0) {
				urcs.setDataElement(sri.getDataElements().get(0));
			}

			RPortPrototype rpp_sri2_noComSpec = Autosar3xFactory.eINSTANCE.createRPortPrototype();
			rpp_sri2_noComSpec.setShortName("RPort_noComSpec");
			rpp_sri2_noComSpec.setRequiredInterface(sri2);
			rpp_sri2_noComSpec.setComponentType(sasct);

			PPortPrototype ppp_csi = Autosar3xFactory.eINSTANCE.createPPortPrototype();
			ppp_csi.setShortName("PPort_CSI");
			ppp_csi.setProvidedInterface(csi);
			ppp_csi.setComponentType(asct);
			ServerComSpec scs = Autosar3xFactory.eINSTANCE.createServerComSpec();
			scs.setPPortPrototype(ppp_csi);
			if (csi.getOperations().size() > 0) {
				scs.setOperation(csi.getOperations().get(0));
			}

			PPortPrototype ppp_csi2_noComSpec = Autosar3xFactory.eINSTANCE.createPPortPrototype();
			ppp_csi2_noComSpec.setShortName("PPort_noComSpec");
			ppp_csi2_noComSpec.setProvidedInterface(csi2);
			ppp_csi2_noComSpec.setComponentType(sasct);

			RPortPrototype rpp_csi = Autosar3xFactory.eINSTANCE.createRPortPrototype();
			rpp_csi.setShortName("RPort_CSI");
			rpp_csi.setRequiredInterface(csi);
			rpp_csi.setComponentType(asct);
			ClientComSpec ccs = Autosar3xFactory.eINSTANCE.createClientComSpec();
			ccs.setRPortPrototype(rpp_csi);
			if (csi.getOperations().size() > 0) {
				ccs.setOperation(csi.getOperations().get(0));
			}

			RPortPrototype rpp_ssi2_noComSpec = Autosar3xFactory.eINSTANCE.createRPortPrototype();
			rpp_ssi2_noComSpec.setShortName("RPort_noComSpec");
			rpp_ssi2_noComSpec.setRequiredInterface(csi2);
			rpp_ssi2_noComSpec.setComponentType(sct);

			// The calibration ports are cross-wired: cct provides ci and requires ci2, eact
			// provides ci2, and cddct requires ci.
			PPortPrototype ppp_ci = Autosar3xFactory.eINSTANCE.createPPortPrototype();
			ppp_ci.setShortName("PPort_CalprmIf");
			ppp_ci.setProvidedInterface(ci);
			ppp_ci.setComponentType(cct);
			PPortPrototype ppp_ci2 = Autosar3xFactory.eINSTANCE.createPPortPrototype();
			ppp_ci2.setShortName("PPort_CalprmIf");
			ppp_ci2.setProvidedInterface(ci2);
			ppp_ci2.setComponentType(eact);
			RPortPrototype rpp_ci = Autosar3xFactory.eINSTANCE.createRPortPrototype();
			rpp_ci.setShortName("RPort_CalprmIf");
			rpp_ci.setRequiredInterface(ci2);
			rpp_ci.setComponentType(cct);
			RPortPrototype rpp_ci2 = Autosar3xFactory.eINSTANCE.createRPortPrototype();
			rpp_ci2.setShortName("RPort_CalprmIf");
			rpp_ci2.setRequiredInterface(ci);
			rpp_ci2.setComponentType(cddct);

			// Each behavior takes the same short name and one runnable whose symbol equals its
			// name. CalprmComponentType gets no behavior.
			InternalBehavior ib_asct = Autosar3xFactory.eINSTANCE.createInternalBehavior();
			ib_asct.setShortName("InternalBehavior");
			ib_asct.setComponent(asct);
			ib_asct.setARPackage(rootPackage);
			RunnableEntity re_asct = Autosar3xFactory.eINSTANCE.createRunnableEntity();
			re_asct.setShortName("RunnableEntity");
			re_asct.setSymbol("RunnableEntity");
			re_asct.setInternalBehavior(ib_asct);

			InternalBehavior ib_cddct = Autosar3xFactory.eINSTANCE.createInternalBehavior();
			ib_cddct.setShortName("InternalBehavior");
			ib_cddct.setComponent(cddct);
			ib_cddct.setARPackage(rootPackage);
			RunnableEntity re_cddct = Autosar3xFactory.eINSTANCE.createRunnableEntity();
			re_cddct.setShortName("RunnableEntity");
			re_cddct.setSymbol("RunnableEntity");
			re_cddct.setInternalBehavior(ib_cddct);

			InternalBehavior ib_eact = Autosar3xFactory.eINSTANCE.createInternalBehavior();
			ib_eact.setShortName("InternalBehavior");
			ib_eact.setComponent(eact);
			ib_eact.setARPackage(rootPackage);
			RunnableEntity re_eact = Autosar3xFactory.eINSTANCE.createRunnableEntity();
			re_eact.setShortName("RunnableEntity");
			re_eact.setSymbol("RunnableEntity");
			re_eact.setInternalBehavior(ib_eact);

			InternalBehavior ib_sasct = Autosar3xFactory.eINSTANCE.createInternalBehavior();
			ib_sasct.setShortName("InternalBehavior");
			ib_sasct.setComponent(sasct);
			ib_sasct.setARPackage(rootPackage);
			RunnableEntity re_sasct = Autosar3xFactory.eINSTANCE.createRunnableEntity();
			re_sasct.setShortName("RunnableEntity");
			re_sasct.setSymbol("RunnableEntity");
			re_sasct.setInternalBehavior(ib_sasct);

			InternalBehavior ib_sct = Autosar3xFactory.eINSTANCE.createInternalBehavior();
			ib_sct.setShortName("InternalBehavior");
			ib_sct.setComponent(sct);
			ib_sct.setARPackage(rootPackage);
			RunnableEntity re_sct = Autosar3xFactory.eINSTANCE.createRunnableEntity();
			re_sct.setShortName("RunnableEntity");
			re_sct.setSymbol("RunnableEntity");
			re_sct.setInternalBehavior(ib_sct);

			// invisibleUsedPortInterfaces is passed empty, so the build receives only the sample
			// interfaces collected above.
			mainDiagram.build(buildPortInterfaces, invisibleUsedPortInterfaces, componentTypes);

			previewDiagram.addElementsToDisplay(mainDiagram.getElements());
		}

		/**
		 * Returns a diagram whose behavior lookup scans only the component's own package and keeps
		 * the behaviors whose component equals it. A component without a package falls back to the
		 * inherited lookup.
		 */
		private ComponentTypeDiagram30 createPreferenceDiagram() {

			ComponentTypeDiagram30 mainDiagram = new ComponentTypeDiagram30() {
				@Override
				protected java.util.List<InternalBehavior> findInternalBehaviors(ComponentType componentType) {
					ARPackage arPackage = componentType.getARPackage(); //we have to get the ibs within the same package, or it will have too many ibs list
					if (arPackage != null) {
						java.util.List<InternalBehavior> ibs = new ArrayList<InternalBehavior>();
						for (PackageableElement ele : arPackage.getElements()) {
							if (ele instanceof InternalBehavior && componentType.equals(((InternalBehavior) ele).getComponent())) {
								ibs.add((InternalBehavior) ele);
							}
						}
						return ibs;
					} else {
						return super.findInternalBehaviors(componentType);
					}
				}
			};
			return mainDiagram;
		}

		protected String createList(String[] items) {
			StringBuffer itemList = new StringBuffer("");
			for (int i = 0; i < items.length; i++) {

				for (int j = 0; j < currentSelection.length; j++) {
					if (currentSelection[j][0].equals(items[i])) {
						for (int k = 0; k < currentSelection[j].length; k++) {
							itemList.append(currentSelection[j][k]);
							itemList.append("#@prop@#");
						}
						itemList.append("#@swc_ele@#");
						break;
					}
				}

			}
			return itemList.toString();
		}

		/**
		 * Fills the list from this field editor's preference store.
		 */
		protected void doLoad() {
			// Rows are rebuilt from the stored string and each row's name is appended to the list.
			// String.split drops the trailing empty pieces that createList leaves, so a stored
			// string round-trips. An empty stored string splits into one empty record, which gives
			// a single blank item.
			if (list != null) {
				String s = getPreferenceStore().getString(getPreferenceName());
				String[] elements = s.split("#@swc_ele@#");
				if (currentSelection == null) {
					currentSelection = new String[elements.length][];
				}

				for (int i = 0; i < elements.length; i++) {
					String[] eleProp = elements[i].split("#@prop@#");
					currentSelection[i] = eleProp.clone();
					list.add(eleProp[0]);
				}
				list.setSelection(0);
				updateFields(0);
			}
		}

		/**
		 * Load the default list into the list.
		 * 
		 */
		protected void doLoadDefault() {
			// The list is cleared first so the default rows replace the current ones, and the
			// table is reallocated when its row count differs. Unlike doLoad, this also repaints
			// the preview.
			if (list != null) {
				list.removeAll();

				String s = getPreferenceStore().getDefaultString(getPreferenceName());
				String[] elements = s.split("#@swc_ele@#");
				if (currentSelection == null || currentSelection.length != elements.length) {
					currentSelection = new String[elements.length][];
				}

				for (int i = 0; i < elements.length; i++) {
					String[] eleProp = elements[i].split("#@prop@#");
					currentSelection[i] = eleProp.clone();
					list.add(eleProp[0]);
				}
				list.setSelection(0);
				updateFields(0);
				updatePreview();
			}
		}

		/**
		 * Stores the list to this field editor's preference store.
		 */
		protected void doStore() {
			// The preference value is rebuilt from the current list items and their rows in
			// currentSelection.
			String s = createList(list.getItems());
			if (s != null) {
				getPreferenceStore().setValue(getPreferenceName(), s);
			}
		}

		/**
		 * Returns the composite holding the font, color and size controls.
		 * <p>
		 * The control is created if it does not yet exist
		 * </p>
		 * 
		 * @param parent
		 *            the parent
		 * @return the property controls composite
		 * 
		 */
		public Composite getRightBoxControl(Composite parent) {
			// Creates the two-column property box once. Reusing it only checks that it still
			// belongs to the same parent. In both cases it finishes with selectionChanged, so the
			// controls reflect the selected row.
			if (rightBox == null) {
				Control control = getLabelControl(parent);
				// This GC supplies the device for the colors that the three color listeners
				// create.
				final GC gc = new GC(control);
				rightBox = new Composite(parent, SWT.NONE);
				GridLayout gridLayout = new GridLayout(2, false);
				GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
				gridData.grabExcessHorizontalSpace = true;
				rightBox.setLayoutData(gridData);
				rightBox.setLayout(gridLayout);

				// Set listener for font name Field
				fontFieldLabel = new Label(rightBox, SWT.NONE);
				fontFieldLabel.setText(PreferenceMessages.Control_FontField_label);
				fontField = new Combo(rightBox, SWT.DROP_DOWN | SWT.READ_ONLY);

				//Remove duplicate font names
				FontData fd[] = rightBox.getDisplay().getFontList(null, true);
				// A font family can appear once per style in getFontList, so names are collected
				// without repeats and sorted for the combo.
				java.util.List<String> fnames = new ArrayList<String>();
				for (int i = 0; i < fd.length; i++) {
					if (!fnames.contains(fd[i].getName())) {
						fnames.add(fd[i].getName());
					}
				}
				String fontNames[] = new String[fnames.size()];
				fnames.toArray(fontNames);
				Arrays.sort(fontNames);

				fontField.setItems(fontNames);
				// Rebuilds FontData from column 1, replaces only the family name, and writes the
				// result back with toString. SWT's FontData(String) constructor reads that same
				// format.
				fontField.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						if (currentSelection != null) {
							FontData fontdata = new FontData(currentSelection[list.getSelectionIndex()][1]);
							fontdata.setName(fontField.getText());
							currentSelection[list.getSelectionIndex()][1] = fontdata.toString();
							updatePreview();
						}
					}
				});

				// Set listener for font style Field
				fontStyleFieldLabel = new Label(rightBox, SWT.NONE);
				fontStyleFieldLabel.setText(PreferenceMessages.Control_FontStyleField_label);
				fontStyleField = new Combo(rightBox, SWT.DROP_DOWN | SWT.READ_ONLY);
				fontStyleField.setItems(new String[] { regular, italic, bold, boldItalic });
				// The style names map to SWT.NORMAL, ITALIC, BOLD and BOLD|ITALIC. The chosen
				// style replaces the whole style value in column 1.
				fontStyleField.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						if (currentSelection != null) {
							FontData fontdata = new FontData(currentSelection[list.getSelectionIndex()][1]);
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
							currentSelection[list.getSelectionIndex()][1] = fontdata.toString();
							updatePreview();
						}
					}
				});

				// Set listener for font size Field
				fontSizeFieldLabel = new Label(rightBox, SWT.NONE);
				fontSizeFieldLabel.setText(PreferenceMessages.Control_FontSizeField_label);
				fontSizeField = new Combo(rightBox, SWT.NONE);
				fontSizeField.setItems(fontSizeItems);
				// Runs when an entry is picked from the drop-down. The combo text is parsed as an
				// integer and becomes the font height in column 1.
				fontSizeField.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						if (currentSelection != null) {
							FontData fontdata = new FontData(currentSelection[list.getSelectionIndex()][1]);
							fontdata.setHeight(Integer.valueOf(fontSizeField.getText()));
							currentSelection[list.getSelectionIndex()][1] = fontdata.toString();
							updatePreview();
						}
					}
				});

				// Set listener for text color Field
				textColorFieldLabel = new Label(rightBox, SWT.NONE);
				textColorFieldLabel.setText(PreferenceMessages.Control_TextColorField_label);
				textColorField = new Label(rightBox, SWT.BORDER);
				textColorField.setText(PreferenceMessages.Control_ChangeColor_hint);
				// Opens a ColorDialog seeded with the label's current background. Only when the
				// user confirms a color does the label repaint and column 2 get the
				// Utils.stringOfRGB form; cancelling leaves everything unchanged.
				textColorField.addMouseListener(new MouseListener() {

					@Override
					public void mouseUp(MouseEvent e) {
						ColorDialog dlg = new ColorDialog(rightBox.getShell());
						if (textColorField.getBackground() != null) {
							dlg.setRGB(textColorField.getBackground().getRGB());
						}
						dlg.setText(PreferenceMessages.Diaglog_ChangeColor_title);
						RGB rgb = dlg.open();
						if (rgb != null) {
							textColorField.setBackground(new Color(gc.getDevice(), rgb.red, rgb.green, rgb.blue));
							currentSelection[list.getSelectionIndex()][2] = Utils.stringOfRGB(rgb);
							updatePreview();
						}
					}

					@Override
					public void mouseDoubleClick(MouseEvent e) {
					}

					@Override
					public void mouseDown(MouseEvent e) {
					}
				});

				// Set listener for foreground color Field
				foreGrColorFieldLabel = new Label(rightBox, SWT.NONE);
				foreGrColorFieldLabel.setText(PreferenceMessages.Control_ForeGrColorField_label);
				foreGrColorField = new Label(rightBox, SWT.BORDER);
				foreGrColorField.setText(PreferenceMessages.Control_ChangeColor_hint);
				// Same flow as the text color picker, but the chosen value goes to column 3.
				foreGrColorField.addMouseListener(new MouseListener() {

					@Override
					public void mouseUp(MouseEvent e) {
						ColorDialog dlg = new ColorDialog(rightBox.getShell());
						if (foreGrColorField.getBackground() != null) {
							dlg.setRGB(foreGrColorField.getBackground().getRGB());
						}
						dlg.setText(PreferenceMessages.Diaglog_ChangeColor_title);
						RGB rgb = dlg.open();
						if (rgb != null) {
							foreGrColorField.setBackground(new Color(gc.getDevice(), rgb.red, rgb.green, rgb.blue));
							currentSelection[list.getSelectionIndex()][3] = Utils.stringOfRGB(rgb);
							updatePreview();
						}
					}

					@Override
					public void mouseDoubleClick(MouseEvent e) {
					}

					@Override
					public void mouseDown(MouseEvent e) {
					}
				});

				// Set listener for backgroud color Field
				bkColorFieldLabel = new Label(rightBox, SWT.NONE);
				bkColorFieldLabel.setText(PreferenceMessages.Control_BkColorField_label);
				bkColorField = new Label(rightBox, SWT.BORDER);
				bkColorField.setText(PreferenceMessages.Control_ChangeColor_hint);
				// Same flow again, writing column 4, which getCurrentProperties uses as the
				// element background.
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
							bkColorField.setBackground(new Color(gc.getDevice(), rgb.red, rgb.green, rgb.blue));
							currentSelection[list.getSelectionIndex()][4] = Utils.stringOfRGB(rgb);
							updatePreview();
						}
					}

					@Override
					public void mouseDoubleClick(MouseEvent e) {
					}

					@Override
					public void mouseDown(MouseEvent e) {
					}
				});

				// Set listener for the first direction size Field
				firstDirectionSizeFieldLabel = new Label(rightBox, SWT.NONE);
				firstDirectionSizeFieldLabel.setText(PreferenceMessages.Control_FirstDirectionSize_label);
				firstDirectionSizeField = new Text(rightBox, SWT.LEFT | SWT.BORDER);
				// Six digits caps the number that can be typed, so the later Integer.parseInt
				// cannot overflow.
				firstDirectionSizeField.setTextLimit(maxSizeDigits);
				firstDirectionSizeField.setEditable(true);
				GridData firstDirectionGridData = new GridData(SWT.BEGINNING);
				firstDirectionGridData.grabExcessHorizontalSpace = false;
				firstDirectionGridData.widthHint = 60;
				firstDirectionSizeField.setLayoutData(firstDirectionGridData);
				// Column 5 holds the first size and column 6 its stored minimum. SWT sends
				// ModifyEvent on setText as well, so updateFields filling this field also re-runs
				// validation and the preview.
				ModifyListener firstSizeListener = new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						int prefSizeIndex = 5;
						int prefMinSizeIndex = 6;
						int minValue = computeMinSizeValue(prefMinSizeIndex, prefSizeIndex);
						int maxValue = computeMaxSizeValue(prefSizeIndex);

						validateSizeValues(e, prefSizeIndex, minValue, maxValue);
						updatePreview();
					}
				};
				firstDirectionSizeField.addModifyListener(firstSizeListener);

				// Set listener for the second direction size Field
				secondDirectionSizeFieldLabel = new Label(rightBox, SWT.NONE);
				secondDirectionSizeFieldLabel.setText(PreferenceMessages.Control_SecondDirectionSize_label);
				secondDirectionSizeField = new Text(rightBox, SWT.LEFT | SWT.BORDER);
				secondDirectionSizeField.setTextLimit(maxSizeDigits);
				secondDirectionSizeField.setEditable(true);
				GridData secondDirectionGridData = new GridData(SWT.BEGINNING);
				secondDirectionGridData.grabExcessHorizontalSpace = false;
				secondDirectionGridData.widthHint = 60;
				secondDirectionSizeField.setLayoutData(secondDirectionGridData);
				// Same flow as the first size, using column 7 and its minimum in column 8.
				ModifyListener secondSizeListener = new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {
						int prefSizeIndex = 7;
						int prefMinSizeIndex = 8;
						int minValue = computeMinSizeValue(prefMinSizeIndex, prefSizeIndex);
						int maxValue = computeMaxSizeValue(prefSizeIndex);

						validateSizeValues(e, prefSizeIndex, minValue, maxValue);
						updatePreview();
					}
				};

				secondDirectionSizeField.addModifyListener(secondSizeListener);

				// Clears the control references once the box is gone, so stale widgets are not
				// reused.
				rightBox.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent event) {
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
						firstDirectionSizeField = null;
						firstDirectionSizeFieldLabel = null;
						secondDirectionSizeField = null;
						secondDirectionSizeFieldLabel = null;
					}
				});

			} else {
				checkParent(rightBox, parent);
			}
			// At creation time this runs before any row is loaded, and updateFields returns at
			// once because currentSelection is null.
			selectionChanged();
			return rightBox;
		}

		/**
		 * Returns this field editor's list control, creating it if needed.
		 */
		public List getListControl(Composite parent) {
			// Single selection keeps getSelectionIndex pointing at exactly one row. The dispose
			// listener resets the field so the list is created again if the page is rebuilt.
			if (list == null) {
				list = new List(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
				list.setFont(parent.getFont());
				list.addSelectionListener(getSelectionListener());
				list.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent event) {
						list = null;
					}
				});
			} else {
				checkParent(list, parent);
			}
			return list;
		}

		/*
		 * (non-Javadoc) Method declared on FieldEditor.
		 */
		public int getNumberOfControls() {
			// Two columns: the label and list on the left, the property box on the right.
			return 2;
		}

		/**
		 * Hands null to PreferenceValueUtils in place of the table that updatePreview gave it,
		 * then disposes every cached color before the standard disposal.
		 */
		public void dispose() {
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

		/**
		 * Notifies that the list selection has changed.
		 */
		protected void selectionChanged() {
			// With no selection the index is -1, which makes updateFields do nothing, but the
			// preview is still refreshed.
			int index = list.getSelectionIndex();
			updateFields(index);
			updatePreview();
		}

		/**
		 * Looks up each row's name in PreferenceConstants.elementMap and returns the first row
		 * whose class matches the object or, for a diagram Element, its model. It returns -1 for
		 * null or when no row matches, and it assumes the table has at least as many rows as the
		 * list.
		 */
		public int getPreferenceIndex(Object obj) {
			if (obj == null) {
				return -1;
			}
			for (int i = 0; i < list.getItemCount(); i++) {
				Class<?> modelCls = PreferenceConstants.elementMap.get(currentSelection[i][0]);
				if (modelCls != null && modelCls.isInstance(obj)) {
					return i;
				} else if (modelCls != null && obj instanceof Element && modelCls.isInstance(((Element) obj).getModel())) {
					return i;
				}
			}
			return -1;
		}

		private void setPreviewPrefValues(String[][] valueArr) {
			PreferenceValueUtils.eINSTANCE.setSpecificPrefValues(valueArr);
		}

		/**
		 * For each preview element with a matching row, the row's font and colors are applied. The
		 * element is then resized for the font, given the row's foreground color, and finally
		 * everything is repositioned and the canvas repainted.
		 */
		private void updatePreview() {
			//currentSelection will be changed, previous elements properties may be referenced, we have to make sure they are correct
			setPreviewPrefValues(currentSelection);
			// apply the current properties to the preview elements
			if (previewDiagram != null) {
				final ComponentTypeDiagram30 mainDiagram = (ComponentTypeDiagram30) previewDiagram.getMainDiagram();

				for (Element element : previewDiagram.getElements()) {
					int preferenceIndex = getPreferenceIndex(element);
					if (preferenceIndex >= 0 && element instanceof ABElement<?>) {
						ABElement<?> ele = (ABElement<?>) element;
						if (ele.getDefaultProperties() != null) {
							ele.setProperties(getCurrentProperties(preferenceIndex));
							// The size computed for the new font is rounded and kept in column 9
							// when the row has one. For example, a value of 23.6 is stored as
							// "24".
							float newValue = mainDiagram.updateSizeRegardingFontSizeChange(previewDiagramController, ele);
							if (ele.getModel() != null) {
								int prefTitleHeightIndex = 9;
								if (prefTitleHeightIndex < currentSelection[preferenceIndex].length) {
									currentSelection[preferenceIndex][prefTitleHeightIndex] = Integer.toString((int) Math.round(newValue), 10);
								}
							}
						}
						updateElementForeGrColor(ele, preferenceIndex);
					}
				}
				// Repositioning runs after every element has its new size, so the layout uses all
				// the updated sizes together.
				mainDiagram.reposition(previewDiagram.getElements(), previewDiagramController);
			}

			if (previewDiagramController != null) {
				previewDiagramController.refreshView();
			}
			if (previewArea != null) {
				previewArea.redraw();
			}
		}

		/**
		 * Applies the foreground color stored for the given preference entry to the element.
		 */
		public void updateElementForeGrColor(Element ele, int preferenceIndex) {
			// Column 3 set to "NONE" leaves the element's color as it is. Otherwise the color goes
			// to whichever of the five element classes the element is; any other type is left
			// unchanged.
			String foreGrColorStr = currentSelection[preferenceIndex][3];
			if (!"NONE".equals(foreGrColorStr)) {

				RGB foreGrColor = Utils.RGBOfString(foreGrColorStr);
				if (ele instanceof ComponentTypeElement) {
					((ComponentTypeElement) ele).setForeGrColor(foreGrColor);
				} else if (ele instanceof ConnectorElement) {
					((ConnectorElement) ele).setForeGrColor(foreGrColor);
				} else if (ele instanceof InternalBehaviorElement) {
					((InternalBehaviorElement) ele).setForeGrColor(foreGrColor);
				} else if (ele instanceof PortInterfaceElement) {
					((PortInterfaceElement) ele).setForeGrColor(foreGrColor);
				} else if (ele instanceof PortPrototypeContentElement) {
					((PortPrototypeContentElement) ele).setForeGrColor(foreGrColor);
				}
			}
		}

		/**
		 * Builds appearance properties with empty text from columns 4, 1 and 2, so the row needs
		 * at least five columns. A background of "NONE" marks the background as not changeable.
		 */
		private ABElementProperties getCurrentProperties(int index) {
			String text = "";
			String[] pref = currentSelection[index];
			String bkColorStr = pref[4];
			String fontDataStr = pref[1];
			String textColorStr = pref[2];
			boolean canbeBkcolorChanged = !"NONE".equals(bkColorStr);
			RGB bkColor = Utils.RGBOfString(bkColorStr);
			FontData fontData = new FontData(fontDataStr);
			RGB textColor = Utils.RGBOfString(textColorStr);
	
			final ABElementProperties abp = new ABElementProperties(text, canbeBkcolorChanged, bkColor, fontData, textColor);
			return abp;
		}

		/**
		 * Copies one row into the controls. Columns missing from a short row count as "NONE". A
		 * "NONE" font disables the three font controls. A "NONE" color shows white and disables
		 * that picker. A "NONE" size hides that field.
		 */
		private void updateFields(int currentSelectionIndex) {
			if (currentSelection == null || currentSelectionIndex < 0) {
				return;
			}
			final String[] currentProp = currentSelection[currentSelectionIndex];
			final int currentPropLen = currentProp.length;
			String elementName = currentProp[0];

			int fontdataIndex = 1;
			String fontDataString = (fontdataIndex < currentPropLen) ? currentProp[fontdataIndex] : "NONE";

			int fontcolorIndex = 2;
			String textColorString = (fontcolorIndex < currentPropLen) ? currentProp[fontcolorIndex] : "NONE";

			int foregrcolorIndex = 3;
			String foreGrColorString = (foregrcolorIndex < currentPropLen) ? currentProp[foregrcolorIndex] : "NONE";

			int bkcolorIndex = 4;
			String bkColorString = (bkcolorIndex < currentPropLen) ? currentProp[bkcolorIndex] : "NONE";

			final int prefFirstSizeIndex = 5;
			final int prefSecondSizeIndex = 7;

			String firstSizeString = (prefFirstSizeIndex >= currentSelection[currentSelectionIndex].length) ? "NONE"
					: currentSelection[currentSelectionIndex][prefFirstSizeIndex];
			String secondSizeString = (prefSecondSizeIndex >= currentSelection[currentSelectionIndex].length) ? "NONE"
					: currentSelection[currentSelectionIndex][prefSecondSizeIndex];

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

				// Only the four exact style values select an entry. Any other style value leaves
				// the combo showing its previous text.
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

				fontSizeField.setText(fontData.getHeight() + "");
			} else {
				fontField.setEnabled(false);
				fontFieldLabel.setEnabled(false);

				fontStyleField.setEnabled(false);
				fontStyleFieldLabel.setEnabled(false);

				fontSizeField.setEnabled(false);
				fontSizeFieldLabel.setEnabled(false);
			}

			// A temporary GC on the label only supplies the Device for system and cached colors,
			// and it is disposed at once.
			Control control = getLabelControl(rightBox.getParent());
			final GC gc = new GC(control);
			Device device = gc.getDevice();
			gc.dispose();

			if (!"NONE".equals(textColorString)) {
				textColorField.setEnabled(true);
				textColorFieldLabel.setEnabled(true);
				// Colors come from colorDict, so switching rows repeatedly reuses one Color per
				// RGB instead of allocating more.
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

			if (!"NONE".equals(bkColorString)) {
				bkColorField.setEnabled(true);
				bkColorFieldLabel.setEnabled(true);
				bkColorField.setBackground(getColor(device, Utils.RGBOfString(bkColorString)));
			} else {
				bkColorField.setBackground(device.getSystemColor(SWT.COLOR_WHITE));
				bkColorField.setEnabled(false);
				bkColorFieldLabel.setEnabled(false);
			}

			if (!"NONE".equals(firstSizeString.trim())) {
				firstDirectionSizeField.setVisible(true);
				firstDirectionSizeFieldLabel.setVisible(true);
				firstDirectionSizeField.setText(firstSizeString);
			} else {
				firstDirectionSizeField.setVisible(false);
				firstDirectionSizeFieldLabel.setVisible(false);
			}
			
			// Port rows never show a second size, even when column 7 holds a value.
			if (!"NONE".equals(secondSizeString.trim()) && 
					!(PreferenceMessages.Element_PPortPrototype_label.equals(elementName)
							|| PreferenceMessages.Element_RPortPrototype_label.equals(elementName))) {
				secondDirectionSizeField.setVisible(true);
				secondDirectionSizeFieldLabel.setVisible(true);
				secondDirectionSizeField.setText(secondSizeString);
			} else {
				secondDirectionSizeField.setVisible(false);
				secondDirectionSizeFieldLabel.setVisible(false);
			}
		}

		/**
		 * Creates a Color on the first request for an RGB and returns the cached one after that.
		 * dispose releases them all.
		 */
		private Color getColor(Device device, RGB rgb) {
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
		 * @see FieldEditor.setEnabled(boolean,Composite).
		 */
		public void setEnabled(boolean enabled, Composite parent) {
			// The list is enabled or disabled together with the label handled by the superclass.
			super.setEnabled(enabled, parent);
			getListControl(parent).setEnabled(enabled);
		}

		/**
		 * Checks the edited size against the given bounds. For example, with a minimum of 40, a
		 * maximum of 190 and text "200", it records the above-maximum message and marks the editor
		 * invalid. Text "abc" records only the not-an-integer message. A valid value clears that
		 * field's messages and is written to its column.
		 */
		private void validateSizeValues(ModifyEvent e, int prefSizeIndex, int minValue, int maxValue) {
			if (!(e.getSource() instanceof Text)) {
				return;
			}
			boolean isValid = true;
			boolean isNumber = true;
			// Index 5 means the first-size field, so its messages use row 0. Any other index uses
			// row 1.
			int errorIndex = (prefSizeIndex == 5) ? 0 : 1;
			String controlName = (prefSizeIndex == 5) ? firstDirectionSizeFieldLabel.getText() : secondDirectionSizeFieldLabel.getText();
			String text;
			int value = 0;
			Text source = (Text) e.getSource();
			text = source.getText().trim();
			try {
				value = Integer.parseInt(text, 10);
			} catch (NumberFormatException e1) {
				isValid = false;
				isNumber = false;
			}

			if (isNumber) {
				errorMsg[errorIndex][0] = "";

				if (value < minValue) {
					isValid = false;
					errorMsg[errorIndex][1] = controlName + " Value must not be less than minimal value (" + minValue + "). ";
				} else {
					errorMsg[errorIndex][1] = "";
				}

				if (value > maxValue) {
					isValid = false;
					errorMsg[errorIndex][2] = controlName + " Value must not exceed the size of its container (" + maxValue + "). ";
				} else {
					errorMsg[errorIndex][2] = "";
				}
			} else {
				errorMsg[errorIndex][0] = controlName + " Value must be an Integer value. ";
			}

			// Messages from both size fields are shown together, so an error in one field stays
			// visible while the other is edited.
			if (!isValid) {
				getPage().setErrorMessage(getErrorMessages());
			} else {
				errorMsg[errorIndex][0] = "";
				errorMsg[errorIndex][1] = "";
				errorMsg[errorIndex][2] = "";

				String errStr = getErrorMessages();
				if (errStr.trim().isEmpty()) {
					clearErrorMessage();
				} else {
					PreferencePage.this.setErrorMessage(errStr);
				}

				// Only values that pass validation reach the table, so the preview and doStore
				// never see a rejected size.
				currentSelection[list.getSelectionIndex()][prefSizeIndex] = text.trim();
			}
			// The editor's validity is updated before the page rechecks its state, so the page
			// reads the new result.
			setIsValid(isValid);
			PreferencePage.this.checkState();
		}

		/**
		 * Joins the non-empty messages in order: row 0 before row 1, and within a row the integer,
		 * minimum and maximum checks.
		 */
		private String getErrorMessages() {
			String errString = "";
			for (String[] errors : errorMsg) {
				for (String error : errors) {
					if (error != null && !error.trim().isEmpty()) {
						errString = errString + error;
					}
				}
			}
			return errString;
		}

		/**
		 * The upper bound for a behavior or port row is the smallest component-type size in the
		 * same column, minus an indent of 10 for behaviors and 16 for ports. For example,
		 * component widths 200 and 150 give a behavior maximum of 140. Other rows, and cases where
		 * no component row has a size, get Integer.MAX_VALUE.
		 */
		private int computeMaxSizeValue(int prefSizeIndex) {

			String currContainerSizeStr;
			int currContainerSize;

			int minContainerSize = Integer.MAX_VALUE;

			String currentElementName = currentSelection[list.getSelectionIndex()][0];
			if (PreferenceMessages.Element_IB_label.equals(currentElementName)) {
				for (String[] curr : currentSelection) {
					if (prefSizeIndex >= curr.length) {
						continue;
					}
					currContainerSizeStr = curr[prefSizeIndex].trim();
					if (!"NONE".equals(currContainerSizeStr)) {
						if (PreferenceMessages.Element_ASCT_label.equals(curr[0]) || PreferenceMessages.Element_CALPCT_label.equals(curr[0])
								|| PreferenceMessages.Element_CDDCT_label.equals(curr[0]) || PreferenceMessages.Element_EACT_label.equals(curr[0])
								|| PreferenceMessages.Element_SASCT_label.equals(curr[0]) || PreferenceMessages.Element_SCT_label.equals(curr[0])) {

							currContainerSize = Integer.parseInt(currContainerSizeStr, 10);
							int indent = 10;
							if (currContainerSize - indent < minContainerSize) {
								minContainerSize = currContainerSize - indent;
							}
						}

					}
				}
				return minContainerSize;
			}

			if (PreferenceMessages.Element_PPortPrototype_label.equals(currentElementName)
					|| PreferenceMessages.Element_RPortPrototype_label.equals(currentElementName)) {
				for (String[] curr : currentSelection) {
					if (prefSizeIndex >= curr.length) {
						continue;
					}
					currContainerSizeStr = curr[prefSizeIndex].trim();
					if (!"NONE".equals(currContainerSizeStr)) {
						if (PreferenceMessages.Element_ASCT_label.equals(curr[0]) || PreferenceMessages.Element_CALPCT_label.equals(curr[0])
								|| PreferenceMessages.Element_CDDCT_label.equals(curr[0]) || PreferenceMessages.Element_EACT_label.equals(curr[0])
								|| PreferenceMessages.Element_SASCT_label.equals(curr[0]) || PreferenceMessages.Element_SCT_label.equals(curr[0])) {

							currContainerSize = Integer.parseInt(currContainerSizeStr, 10);
							int indent = 16;
							if (currContainerSize - indent < minContainerSize) {
								minContainerSize = currContainerSize - indent;
							}
						}

					}
				}
				return minContainerSize;

			}
			// Reaching this line means the selected row is neither a behavior nor a port, so its
			// size has no upper limit.
			return minContainerSize;
		}

		/**
		 * Starts from the row's stored minimum and, for component-type rows, raises it to fit
		 * every behavior size plus 10 and every port size plus 16. For example, a stored 60 with a
		 * behavior width of 100 and a port width of 30 gives max(60, 110, 46) = 110.
		 */
		private int computeMinSizeValue(int prefMinSizeIndex, int prefSizeIndex) {
			String currContentSizeStr;
			int currContentSize;
			int currentSelectionIndex = list.getSelectionIndex();
			int minValue = Integer.MAX_VALUE;
			try {
				// An unparsable stored minimum is logged to the plugin log, and minValue keeps its
				// starting value of Integer.MAX_VALUE.
				minValue = Integer.parseInt(currentSelection[currentSelectionIndex][prefMinSizeIndex].trim(), 10);
			} catch (NumberFormatException ex) {
				IStatus status = new Status(IStatus.ERROR, "com.calveria.autosar.diagram.swcomponent30", ex.getMessage());
				Activator.getDefault().getLog().log(status);
			}

			String currentElementName = currentSelection[currentSelectionIndex][0];

			// Only the six component kinds contain behaviors and ports, so only they take a lower
			// bound from those rows. Any other row keeps its stored minimum.
			if (PreferenceMessages.Element_ASCT_label.equals(currentElementName) || PreferenceMessages.Element_CALPCT_label.equals(currentElementName)
					|| PreferenceMessages.Element_CDDCT_label.equals(currentElementName) || PreferenceMessages.Element_EACT_label.equals(currentElementName)
					|| PreferenceMessages.Element_SASCT_label.equals(currentElementName) || PreferenceMessages.Element_SCT_label.equals(currentElementName)) {
				for (String[] curr : currentSelection) {
					if (prefSizeIndex >= curr.length) {
						continue;
					}
					currContentSizeStr = curr[prefSizeIndex].trim();
					if (!"NONE".equals(currContentSizeStr)) {
						if (PreferenceMessages.Element_IB_label.equals(curr[0])) {
							currContentSize = Integer.parseInt(currContentSizeStr, 10);
							int indent = 10;
							if (currContentSize + indent > minValue) {
								minValue = currContentSize + indent;
							}
						} else if (PreferenceMessages.Element_PPortPrototype_label.equals(curr[0])
								|| PreferenceMessages.Element_RPortPrototype_label.equals(curr[0])) {
							currContentSize = Integer.parseInt(currContentSizeStr, 10);
							int indent = 16;
							if (currContentSize + indent > minValue) {
								minValue = currContentSize + indent;
							}
						}
					}
				}
				return minValue;
			}

			return minValue;
		}

	}

}
