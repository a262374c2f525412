/*
 * RTEEventElement draws one RTE event of a runnable as a rounded box inside its parent
 * RunnableElement. The box shows an icon for timing and mode-switched-ack events, a centred label,
 * and child ExcludingModeElement markers. The box geometry is the shared `rectangle` array {x1,
 * y1, x2, y2}. `move` edits it in place and keeps it inside the parent, then always calls
 * rePositionExclusingModes. That method lays the markers out either as a text column at the right
 * edge or as a grid of 8-unit cells at the bottom-left, depending on exclusingMode_text.
 * refreshDisplay loads position, colour, visibility and that flag from the persisted SElement, and
 * updateAdminData writes back only the values that differ.
 */
package com.calveria.autosar.diagram.runnable30.elements;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.AsynchronousServerCallReturnsEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataReceiveErrorEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataReceivedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataSendCompletedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchedAckEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.OperationInvokedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.RTEEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.TimingEvent;
import autosar3x.swcomponent.modedeclaration.ModeDeclaration;
import autosar3x.swcomponent.modedeclaration.instanceref.ModeDisablingDependencyDependentOnMode;

import com.calveria.ab.common30.ui.extendedapi.swcomponent.InternalBehavior_ExtendedApi;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SProperty;
import com.calveria.autosar.diagram.emf.diagram.util.ABSwtResources;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.runnable30.utils.ConfigSetting30;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class RTEEventElement extends ABElement<SElement> implements Element, BoxElement {

	/**
	 * The RTE event this box stands for; every type-dependent choice (icon, label, colours)
	 * branches on its runtime class, and the action, resize and tooltip code cast it to RTEEvent.
	 */
	protected Identifiable model;
	/**
	 * Second identifiable, used only as the second entry of getModelDescription.
	 */
	protected Identifiable model2;
	
	private RunnableElement parentElement;
	/**
	 * When true, mode markers are stacked as text rows at the right edge; when false they form a
	 * grid of small cells. Persisted under EXCL_MODE_TEXT.
	 */
	protected boolean exclusingMode_text = false;
	
	protected String iconPath = null;
	/**
	 * Loaded on the first display that finds it null and cached afterwards.
	 */
	protected Image image = null;
	/**
	 * Returned directly by getExclusingModeList, so callers fill it; rePositionExclusingModes only
	 * moves markers already held here.
	 */
	private List<ExcludingModeElement> modes = new ArrayList<ExcludingModeElement>();
	
	protected RTEEventReferenceConnectorElement referenceConnectionElement = null;
	
	private final static String EXCL_MODE_TEXT = "text_exclusing_mode";
	
	/**
	 * Same array is returned by getPoints and getRectangle, so move and updateHeight change the
	 * displayed geometry directly.
	 */
	private float[] rectangle;
	
	/**
	 * model must be assigned before getIconPath and getDefaultProperties run, because both branch
	 * on its type; getDefaultProperties calls getModel().getClass(), so a null model throws here.
	 */
	public RTEEventElement(RunnableElement parentEle, Identifiable model, Identifiable model2, boolean exclusingMode_text) {
		this.model = model;
		this.model2 = model2;
		this.parentElement = parentEle;
		this.exclusingMode_text = exclusingMode_text;
		this.iconPath = getIconPath();
		this.properties = getDefaultProperties();
	}
	
	@Override
	public Identifiable getModel() {
		return model;
	}

	public void setModel(Object obj) {
		if(obj instanceof Identifiable) {
			this.model = (Identifiable)obj;
		}
	}

	public void setModel2(Object obj) {
		if(obj instanceof Identifiable) {
			this.model2 = (Identifiable)obj;
		}
	}
	
	public Identifiable getModel2() {
		return model2;
	}
	
	public boolean isExclusingMode_Text() {
		return exclusingMode_text;
	}
	
	public void setExclusingMode_Text(boolean textMode) {
		exclusingMode_text = textMode;
	}
	
	public List<ExcludingModeElement> getExclusingModeList() {
		return modes;
	}

	public RTEEventReferenceConnectorElement getRteReferenceConnectionElement() {
		return referenceConnectionElement;
	}

	public void setRteReferenceConnectionElement(RTEEventReferenceConnectorElement ref) {
		this.referenceConnectionElement = ref;
	}
	
	public RunnableElement getParentElement() {
		return parentElement;
	}
	
	public void setRectangle(float[] rectangle) {
		this.rectangle = rectangle;
	}

	/**
	 * Besides the rectangle handles, the reference connector's polyline is highlighted in its own
	 * colour while it is visible.
	 */
	public void getSelectionFeedback(List<Displayable> result, 	EditingContext context) {
		result.addAll(ABSimpleHandle.createRectangleHandles(this, getRectangle(), true, true));
		if(referenceConnectionElement != null && referenceConnectionElement.isVisible()) {
			result.add(new ConnectorHighlight(referenceConnectionElement.getPolyline(), referenceConnectionElement.getColor()));
		}
	}

	public float[] getPoints() {
		return rectangle;
	}
	
	public void setPoints(float[] point) {
		setRectangle(point);
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.copyPoints(getPoints(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 2F, 2F);
	}

	/**
	 * The label is the timing period, or the event source's short name for a mode-switched-ack
	 * event; everything else gets an empty string. The tooltip reuses it as its second line.
	 */
	protected String getText() {
		if(model instanceof TimingEvent) {
			TimingEvent evt = (TimingEvent) model;
			if(evt.getPeriod() != null) {
				return evt.getPeriod().toString();
			}
			return "";
		} else if(model instanceof ModeSwitchedAckEvent) {
			ModeSwitchedAckEvent evt = (ModeSwitchedAckEvent) model;
			if(evt.getEventSource() != null) {
				return evt.getEventSource().getShortName();
			}
			return "";
		}
		return "";
	}
	
	public Image getImage() {
		return image;
	}
	
	/**
	 * Only two event types have an icon; for the rest image stays null, so display repeats the
	 * image lookup on every paint.
	 */
	protected String getIconPath() {
		if(model instanceof TimingEvent) {
			return "/icons/TimingEvent.gif";
		} else if(model instanceof ModeSwitchedAckEvent) {
			return "/icons/ModeSwitchAckEvent.gif";
		}
		return null;
	}

	public RGB getColor() {
		return ConfigSetting30.DEFAULT_FOREGROUND_COLOR;
	}

	public void display(GC gc, DisplayingContext context) {
		if(!isVisible()) {
			return;
		}
		if(properties.getBgColor() != null) {
			gc.setBackground(context.getResources().getColor(properties.getBgColor()));
		}
		gc.setForeground(context.getResources().getColor(getColor()));
		DrawingKit.drawRoundRectangle(gc, getPoints(), 10.0f, 10.0f, false);

		// Width reserved for the icon: it is drawn 18 units left of the right edge and 2 below the
		// top.
		int icon_occupiedSize = 18;

		if (image == null) {
			( (ABSwtResources) context.getResources() ).setTransperancy(true);
			image = context.getResources().getImage(iconPath);
			( (ABSwtResources) context.getResources() ).setTransperancy(false);
		}
		if(image != null) {
			gc.drawImage(image, (int) getPoints()[2] - icon_occupiedSize, (int) getPoints()[1] + 2);
		}
		
		// Clip to the box so a long label cannot draw outside it.
		Rectangle clipping = new Rectangle((int) getRectangle()[0], (int) getRectangle()[1], (int) (getRectangle()[2] - getRectangle()[0]), (int) (getRectangle()[3] - getRectangle()[1]));		
		String name = getText();
		String[] texts = {name};
		ABTextDrawingKit.drawText(gc, texts, (int) ((getPoints()[0] + getPoints()[2]) / 2), (int) ((getPoints()[1] + getPoints()[3]) / 2), clipping, context.getResources(), properties, -1, -1, false);
		heightText = gc.textExtent("Yg").y;
		for (ExcludingModeElement mode : getExclusingModeList()) {
			mode.display(gc, context);
		}
	}
	
	private int heightText = 0;
	
	/**
	 * Builds a submenu whose own run does nothing; its two children create or edit the event's
	 * mode disabling dependency. A separator stub and the inherited actions follow.
	 */
	public List<Action> getActions(EditingContext context) {
		List<Action> actions = new ArrayList<Action>();
		Action exclusingModes = new Action.Stub("Exclusing Modes", null, 67) {
			public void run() { }
			public List<Action> getActions() {
				ArrayList<Action> actions = new ArrayList<Action>();
				Action modeDependency = new Action.Stub("Create Mode Disabling Dependency", null, 3) {
					public void run() {
						InternalBehavior_ExtendedApi.createModeDisablingDependency((RTEEvent) model);
					}

					public int getExecutionModel() {
						return 1;
					}
				};
				Action editModeDependency = new Action.Stub("Edit Mode Disabling Dependency", null, 3) {
					public void run() { 
						InternalBehavior_ExtendedApi.editModeDisablingDependency((RTEEvent) model);
					}

					public int getExecutionModel() {
						return 1;
					}
				};
				actions.add(modeDependency);
				actions.add(editModeDependency);
				return actions;
			}
		};
		actions.add(exclusingModes);
		actions.add(new Action.Stub("Sep", null, 131));
		actions.addAll(super.getActions(context));
		return actions;
	}

	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if(isVisible()) {
			return Geometry.rectangleIntersectsRectangle(getPoints(), detectionRectangle);
		}
		return false;
	}

	/**
	 * Moves and resizes are confined to the parent runnable's rectangle.
	 */
	protected float[] constraintRectangle() {
		return this.parentElement.getPoints();
	}
	
	public void move(Handle handle, float[] newPoint, int step, EditingContext context) {
		// Snap to the grid before the limits below are computed against the new point.
		context.applyGrid(newPoint);
		float[] constraintRectangle = constraintRectangle();
		context.invalidate(this);
		// Margins of 5 units on the left, right and bottom, and 21 at the top of the parent.
		float x_min =  constraintRectangle[0] + 5.0f;
		float x_max =  constraintRectangle[2] - 5.0f;
		float y_min =  constraintRectangle[1] + 21.0f;
		float y_max =  constraintRectangle[3] - 5.0f;
		
		// No handle means a whole-box drag. The top-left corner goes to newPoint, then the box
		// slides back inside the limits keeping its size. Example: y_min 121 and box y 110..150
		// gives 121..161.
		if (handle == null) {
			Geometry.translatePointsBy(getPoints(), newPoint[0] - getPoints()[0], newPoint[1] - getPoints()[1]);
			if (rectangle[1] < y_min) {
				rectangle[3] = y_min + rectangle[3] - rectangle[1];
				rectangle[1] = y_min; 
			} else if (rectangle[3] > y_max) {
				rectangle[1] = y_max - rectangle[3] + rectangle[1];
				rectangle[3] = y_max;
			}
			if (rectangle[0] < x_min) {
				rectangle[2] = x_min + rectangle[2] - rectangle[0];
				rectangle[0] = x_min; 
			} else if (rectangle[2] > x_max) {
				rectangle[0] = x_max - rectangle[2] + rectangle[0];
				rectangle[2] = x_max;
			}
		} else {
			// Resize path. The minimum height grows with the number of distinct mode declarations.
			// Text mode: 3 modes need 34 + 24 + 8 = 66. Grid mode: width 60 gives floor(56/8) = 7
			// columns, so 10 modes make 2 rows and need 34 + 8 + 2 = 44.
			float min_height = 34;
			RTEEvent evt = (RTEEvent) model;
			if(evt.getModeDependency() != null) {
				int size = evt.getModeDependency().getDependentOnModes().size();
				if(size > 0) {
					// Recounted over distinct, non-null declarations, since the dependency may
					// list the same mode more than once.
					size = 0;
					List<ModeDeclaration> modeList = new ArrayList<ModeDeclaration>();
					for (ModeDisablingDependencyDependentOnMode excludingMode : evt.getModeDependency().getDependentOnModes()) {
						ModeDeclaration mode = excludingMode.getModeDeclaration();
						if (mode != null) {
							if (!modeList.contains(mode)) {
								modeList.add(mode);
								size++;
							}
						}
					}
					if(exclusingMode_text) {
						min_height = 34 + size * 2 * 4 + 4 * (size - 1);
					} else {
						float bound_max_width =  rectangle[2] - rectangle[0];
						int max_element = (int) Math.floor((bound_max_width - 4)  / 8);
						int row = (int) Math.ceil((double) size / (double) max_element);
						min_height = 34 + row * 4 + 2 * (row - 1);
					}
				}
			}
			// Minimum width is 30. After resizing, each edge is clamped on its own, which shrinks
			// the box instead of sliding it.
			Geometry.moveRectanglePointTo(getPoints(), newPoint[0], newPoint[1], handle.getIndex(), 30, min_height);
			if (rectangle[1] < y_min) {
				rectangle[1] = y_min;
			} else if (rectangle[3] > y_max) {
				rectangle[3] = y_max;
			}
			if (rectangle[0] < x_min) {
				rectangle[0] = x_min;
			} else if (rectangle[2] > x_max) {
				rectangle[2] = x_max;
			}
		}
		// Markers are re-laid out on every move step so they follow the new edges.
		rePositionExclusingModes(context);
		context.invalidate(this);
	}
	
	/**
	 * Only ever grows the box, never shrinks it. It counts marker elements, not distinct
	 * declarations. Text example: 3 markers need 8*3 + 4*2 = 32; a 60-high box offers 26 - 2 = 24,
	 * so y2 becomes y1 + 66.
	 */
	public void updateHeight(EditingContext context) {
		float bound_max_width =  rectangle[2] - rectangle[0];
		float bound_max_height = rectangle[3] - rectangle[1] - 34; 
		int size = modes.size();
		ABDiagram diagram = (ABDiagram) context.getDiagram();
		if(isExclusingMode_Text()) {
			float font_height = 8f;
			float height_need = size * font_height + 4 * (size -1 );
			if(height_need > bound_max_height - 2) {
				rectangle[3] = rectangle[1] + 34 + height_need;
				diagram.addElementToUpdate(this);
				// After growing, the parent's bottom is pushed to 5 below its lowest event, and
				// both elements are queued for update.
				float max = this.getParentElement().getLowestEvent_YPosition() + 5;
				if(this.getParentElement().getRectangle()[3] < max) {
					this.getParentElement().getRectangle()[3] = max;
					diagram.addElementToUpdate(this.getParentElement());
				}
			}
		} else {
			int max_element = (int) Math.floor((bound_max_width - 4) / 8);
			int row = (int) Math.ceil((double) size / (double) max_element);
			float height_need = row * 4 + 2 * (row - 1);
			if(height_need > bound_max_height - 2) {
				rectangle[3] = rectangle[1] + 34 + height_need;
				diagram.addElementToUpdate(this);
				float max = this.getParentElement().getLowestEvent_YPosition() + 5;
				if(this.getParentElement().getRectangle()[3] < max) {
					this.getParentElement().getRectangle()[3] = max;
					diagram.addElementToUpdate(this.getParentElement());
				}
			}
		}
	}
	
	/**
	 * Places each marker by its declaration's position in the de-duplicated dependency list. A
	 * declaration with no matching marker still takes a slot.
	 */
	public void rePositionExclusingModes(EditingContext context) {
		RTEEvent evt = (RTEEvent) model;
		if(evt.getModeDependency() != null) {
			int size = evt.getModeDependency().getDependentOnModes().size();
			if(size > 0) {
				List<ModeDeclaration> modeList = new ArrayList<ModeDeclaration>();
				for (ModeDisablingDependencyDependentOnMode excludingMode : evt.getModeDependency().getDependentOnModes()) {
					ModeDeclaration mode = excludingMode.getModeDeclaration();
					if (mode != null) {
						if(!modeList.contains(mode)) {
							modeList.add(mode);
						}
					}
				}
				size = modeList.size();
				float bound_max_width =  rectangle[2] - rectangle[0];
				if(exclusingMode_text) {
					float font_height = 8f;
					// Text column: x is 2 inside the right edge, rows are 12 apart and end near
					// the bottom. Example: 2 modes with y2 = 100 start at 100 - 16 - 4 + 4 = 84,
					// then 96.
					float start_x = rectangle[2] - 2;
					float start_y = rectangle[3] - font_height * size - 4 * (size - 1)  + 4; 
					for (ModeDeclaration mode : modeList) {
						float[] mode_pospp = new float[] {start_x, start_y};
						for(ExcludingModeElement exclMode: modes) {
							if(exclMode.getModel().equals(mode)) {
								exclMode.setPoints(mode_pospp);
								context.invalidate(exclMode);
								break;
							}
						}
						
						start_y += font_height + 4;
					}
				} else {
					// Grid: 8-unit columns and 6-unit rows from x1 + 6, anchored to the bottom.
					// Example: with 7 columns, index 9 lands in column 2, row 1.
					int max_element = (int) Math.floor((bound_max_width - 4)  / 8);
					int row = (int) Math.ceil((double) size / (double) max_element);
					float start_x = rectangle[0] + 6;
					float start_y = rectangle[3] - 4 * row - 2 * (row - 1); 
					int index = 0;
					int col_index = 0;
					int row_index = 0;
					for (ModeDeclaration mode : modeList) {
						col_index = index % max_element;
						row_index = (int) Math.floor((double) index / (double) max_element);
						float[] mode_pospp = new float[] {start_x + col_index * 8, start_y + row_index * 6};
						for(ExcludingModeElement exclMode: modes) {
							if(exclMode.getModel().equals(mode)) {
								exclMode.setPoints(mode_pospp);
								context.invalidate(exclMode);
								break;
							}
						}
						index ++;
					}
				}
			}
		}
	}

	/**
	 * Tooltip title is the last dotted segment of the model class's first generic interface, then
	 * the label, then the distinct mode names. The singular or plural header depends on the raw
	 * list size, duplicates included.
	 */
	public boolean toolTipRequest(float[] point, EditingContext context) {
		String interfaceName = model.getClass().getGenericInterfaces()[0].toString();
		interfaceName = interfaceName.substring(interfaceName.lastIndexOf('.') + 1);
		String feature = getText();
		String exclusingMode = "";
		RTEEvent evt = (RTEEvent) getModel();
		if(evt.getModeDependency() != null) {
			EList<ModeDisablingDependencyDependentOnMode> modeList = evt.getModeDependency().getDependentOnModes();
			if(modeList.size() > 0) {
				if(modeList.size() == 1) exclusingMode += "\nExclusing mode: \n  ";
				else exclusingMode += "\nExclusing modes: \n  ";
				StringBuilder modes =  new StringBuilder("");
				List<ModeDeclaration> list = new ArrayList<ModeDeclaration>();
				for (ModeDisablingDependencyDependentOnMode excludingMode : modeList) {
					ModeDeclaration mode = excludingMode.getModeDeclaration();
					if (mode != null) {
						if(!list.contains(mode)) {
							list.add(mode);
							modes.append(mode.getShortName() + ", ");
						}
					}
				}
				int i_before = 0;
				int i = modes.indexOf(",");
				int start = 0;
				// wrap the mode list into lines of roughly 55 characters
				while (i != -1 ) {
					// When the next comma lies more than 55 characters past the current line
					// start, a line break is inserted after the previous comma; the first comma
					// never breaks.
					if(i-start > 55 && i_before != 0) {
						modes.insert(i_before+1, "\n ");
						start = i_before + 4;
					}
					i_before = i;
					i= modes.indexOf(",", i_before + 1);
				}
				// Drop the trailing ", " left by the append loop.
				if (modes.length() >= 2) {
					modes = modes.delete(modes.length() - 2, modes.length());
				}
				exclusingMode += modes.toString();
			}
		}
		context.showBalloon(interfaceName + ":\n    " +feature + exclusingMode);
		return true;
	}

	@Override
	public SElement createEmptySElement() {
		// Seeds the new SElement with the current text-mode flag so a later refreshDisplay can
		// read it back.
		SElement  newRte = DiagramFactory.eINSTANCE.createSElement();
		SProperty textDisplay_exclusing = DiagramFactory.eINSTANCE.createSProperty();
		textDisplay_exclusing.setName(EXCL_MODE_TEXT);
		textDisplay_exclusing.setValue(Boolean.toString(exclusingMode_text));
		newRte.getProperties().add(textDisplay_exclusing);
		return newRte;
	}
	
	/**
	 * Qualified names of model then model2, in that order.
	 */
	public List<String> getModelDescription() {
		return Arrays.asList(
				AutosarURIFactory.getAbsoluteQualifiedName(model),
				AutosarURIFactory.getAbsoluteQualifiedName(model2)
		);
	}

	/**
	 * Replaces rectangle with the array parsed from the stored location, dropping any earlier
	 * reference to the old one. Boolean.valueOf yields false for any value other than "true",
	 * ignoring case.
	 */
	public void refreshDisplay(SElement sElement) {
		rectangle = Utils.readPosition(sElement.getLocation());
		properties.setBkColor(Utils.RGBOfString(sElement.getColor()));
		properties.refreshDisplay_Text(sElement);
		visible = sElement.isVisible();
		exclusingMode_text = Boolean.valueOf(Utils.getProperty(sElement, EXCL_MODE_TEXT));
	}

	/**
	 * Each attribute is written only when it differs, so an unchanged element leaves the SElement
	 * untouched; a null colour is always written.
	 */
	public void updateAdminData(SElement sElement) {
		String newPosition = Utils.writePosition(rectangle);
		if (!newPosition.equals(sElement.getLocation())) {
			sElement.setLocation(newPosition);
		}
		
		String newColor = Utils.stringOfRGB(properties.getBgColor());
		if (newColor == null || !newColor.equals(sElement.getColor())) {
			sElement.setColor(newColor);
		}
		
		properties.updateAdminData_Text(sElement);
		
		if (visible != sElement.isVisible()) {
			sElement.setVisible(visible);
		}
		
		if(exclusingMode_text != Boolean.parseBoolean(Utils.getProperty(sElement, EXCL_MODE_TEXT))) {
			Utils.setProperty(sElement, EXCL_MODE_TEXT, Boolean.toString(exclusingMode_text));
		}
		
	}

	@Override
	public float[] getRectangle() {
		return rectangle;
	}

	public boolean canBeDeleted() {
		return true;
	}

	public boolean canBeHidden() {
		return true;
	}

	/**
	 * The reference connector follows the box's visibility unless it is itself selected, in which
	 * case its own selection decides.
	 */
	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean visibility) {
		super.setVisibleOfGroupRelatedItems(context, visibility);

		if(getRteReferenceConnectionElement() == null) {
			return;
		}
		if (context.getSelectedElements().contains(getRteReferenceConnectionElement())) {
			return;
		}
		if (getRteReferenceConnectionElement().isVisible() != visibility) {
			getRteReferenceConnectionElement().setVisibleOfGroupRelatedItems(context, visibility);
		}
	}

	/**
	 * Background per event type; any other event type gets null.
	 */
	public RGB getDefaultBkColor() {
		if(model instanceof TimingEvent) {
			return new RGB(215, 215, 215);
		} else if(model instanceof ModeSwitchedAckEvent) {
			return new RGB(145, 255, 255);
		} else if(model instanceof ModeSwitchEvent) {
			return new RGB(255, 220, 210);
		} else if(model instanceof OperationInvokedEvent) {
			return new RGB(170, 170, 255);
		} else if(model instanceof DataReceivedEvent) {
			return new RGB(255, 255, 128);
		} else if(model instanceof DataReceiveErrorEvent) {
			return new RGB(255, 210, 240);
		} else if(model instanceof DataSendCompletedEvent) {
			return new RGB(0, 255, 0);
		} else if(model instanceof AsynchronousServerCallReturnsEvent) {
			return new RGB(220, 240, 120);
		}
		return null;
	}

	public Class<?> getParentModelType() {
		return RunnableEntity.class;
	}

	/**
	 * The label text is the runtime class's simple name minus its last 4 characters, plus "
	 * elements". A class named TimingEventImpl gives "TimingEvent elements"; a name shorter than 4
	 * characters throws.
	 */
	public ABElementProperties getDefaultProperties() {
		String text = getModel().getClass().getSimpleName();
		text = text.substring(0, text.length() - 4);
		text = text + " elements";
		return new ABElementProperties(text, true, getDefaultBkColor(), ConfigSetting30.RTEEVENT_FONT, ConfigSetting30.DEFAULT_FOREGROUND_COLOR);
	}
}
