/*
 * Keeps an on-screen diagram in step with a persisted SDiagram that holds one administration-data
 * SElement per displayed element, and supplies the diagram's editing actions. Callers queue
 * changes in four pending sets (added, updated, removed and raw admin entries to remove) through
 * the add* methods. synchroniseAdminData then applies them in one pass, creating, updating or
 * deleting SElements and keeping cachedAdminData, a map from model-description lists to SElements,
 * in step. Toolbar and menu actions are anonymous Action.Stub classes that read the selection from
 * an EditingContext. Dropped clipboard objects are copied or moved into the first fitting feature
 * of the diagram's EMF model, and isLocked walks containers to read a lock extension.
 */
package com.calveria.autosar.diagram.commons;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.autosar.diagram.emf.copypaste.CopyAction;
import com.calveria.autosar.diagram.emf.copypaste.CopyPasteInterface;
import com.calveria.autosar.diagram.emf.copypaste.CutAction;
import com.calveria.autosar.diagram.emf.copypaste.PasteAction;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SNote;
import com.calveria.autosar.diagram.emf.diagram.util.ABSwtResources;
import com.calveria.autosar.diagram.emf.diagram.util.ConfigSetting;
import com.calveria.autosar.diagram.emf.diagram.util.PropertiesDialog;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.layout.ILayout;
import com.calveria.autosar.diagram.layout.LayoutManagerDialog;
import com.calveria.eclipse.dialogs.CustomDialog;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.TextField;
import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Exporters;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import gautosar.ggenericstructure.ginfrastructure.GIdentifiable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.artop.aal.common.util.IdentifiableUtil;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.CopyCommand;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchMessages;

/**
 * Subclasses must implement getDiagramTitle and getHeaderText and can override getLayouts,
 * isHeaderVisible, isEnableLinkedNote and getStructuredSelection to change the default behavior.
 */
public abstract class ABDiagram extends Diagram implements CopyPasteInterface {

	
	/**
	 * Built lazily on the first call to getSelectAllAction or getDeleteAction and reused
	 * afterwards, so the EditingContext captured by that first call stays bound to the action.
	 */
	protected Action selectAllAction	= null ;
	protected Action deleteAction		= null ;
	/**
	 * Each customized clipboard action is created once on first request, and each matching
	 * ...Handler wraps it as a diagram Action, also created once and bound to the context of its
	 * first request.
	 */
	protected CopyAction  copyAction = null;
	protected Action  copyActionHandler = null;
	protected CutAction cutAction = null;
	protected Action cutActionHandler = null;
	protected PasteAction pasteAction = null;
	protected Action pasteActionHandler = null;
	/**
	 * Holds whatever setPasteFailedMessage last stored, for callers to read back through
	 * getPasteFailedMessage.
	 */
	protected String pasteFailedMessage = "";
	
	/**
	 * When non-null, displayBackground draws this image scaled to the visible area instead of
	 * calling the inherited background painting.
	 */
	protected Image backGroundImage = null;
	
	/**
	 * List of elements of the current diagram to be updated in the model respectively during a the next call to
	 * {@link #synchroniseAdminData()}
	 * 
	 */
	protected final Set<ABElement<? extends SElement>> toUpdate = new HashSet<ABElement<? extends SElement>>();
	/**
	 * List of elements of the current diagram to be removed from the model respectively during a the next call to
	 * {@link #synchroniseAdminData()}
	 * 
	 */
	protected final Set<ABElement<? extends SElement>> toRemove = new HashSet<ABElement<? extends SElement>>();
	/**
	 * List of elements of the current diagram to be removed from the model respectively during a the next call to
	 * {@link #synchroniseAdminData()}
	 * 
	 */
	protected final Set<SElement> adminToRemove = new HashSet<SElement>();
	/**
	 * List of elements of the current diagram to be added in the model respectively during a the next call to
	 * {@link #synchroniseAdminData()}
	 * 
	 */
	protected final Set<ABElement<? extends SElement>> toAdd = new HashSet<ABElement<? extends SElement>>();

	/**
	 * The representation of the diagram managing the administration data associated with the current diagram
	 */
	protected SDiagram savedDiagram;
	
	/**
	 * A cache used by above methods and managed by above methods, to avoid to iterate on
	 * list of administration data each time we need to access to administration data
	 */
	protected final HashMap<List<String>, SElement> cachedAdminData = new HashMap<List<String>, SElement>();

	
	/**
	 * Add an administration data to the list of administration data that must be updated in the model during the next call
	 * to method {@link #synchroniseAdminData()}
	 * 
	 * @param element
	 */
	public void addElementToUpdate(ABElement<? extends SElement> element) {
		// The pending sets are HashSets, so scheduling an element equal to one already queued does
		// not queue it a second time.
		toUpdate.add(element);
	}
	
	/**
	 * Add administration data to the list of administration data that must be updated in the model during the next call
	 * to method {@link #synchroniseAdminData()}
	 * 
	 * @param elements
	 */
	public void addElementsToUpdate(Collection<ABElement<? extends SElement>> elements) {
		toUpdate.addAll(elements);
	}
	
	/**
	 * Add an administration data to the list of administration data that must be removed from the model during the next call
	 * to method {@link #synchroniseAdminData()}
	 * 
	 * @param element
	 */
	public void addElementToRemove(ABElement<? extends SElement> element) {
		// Removal goes through getSElement during synchronisation, so the element's model
		// description must still match its admin entry at that moment.
		toRemove.add(element);
	}
	
	/**
	 * Add administration data to the list of administration data that must be removed from the model during the next call
	 * to method {@link #synchroniseAdminData()}
	 * 
	 * @param elements
	 */
	public void addElementsToRemove(Collection<ABElement<? extends SElement>> elements) {
		toRemove.addAll(elements);
	}
	
	/**
	 * Add an administration data to the list of administration data that must be removed from the model during the next call
	 * to method {@link #synchroniseAdminData()}
	 * 
	 * @param adminElement
	 */
	public void addSElementToRemove(SElement adminElement) {
		// Unlike the ABElement variants, this queues the admin entry itself, which is later
		// removed by identity without any lookup.
		adminToRemove.add(adminElement);
	}
	
	/**
	 * Add administration data to the list of administration data that must be removed from the model during the next call
	 * to method {@link #synchroniseAdminData()}
	 * 
	 * @param adminElements
	 */
	public void addSElementsToRemove(Collection<SElement> adminElements) {
		adminToRemove.addAll(adminElements);	
	}
	
	/**
	* Add an administration data to the list of administration data that must be added in the model during the next call
	* to method {@link #synchroniseAdminData()}
	* 
	* @param element
	*/
	public void addElementToAdd(ABElement<? extends SElement> element) {
		// The element's SElement is created only during synchroniseAdminData, so getSElement finds
		// nothing for it until then.
		toAdd.add(element);
	}
	
	/**
	* Add administration data to the list of administration data that must be added in the model during the next call
	* to method {@link #synchroniseAdminData()}
	* 
	* @param elements
	*/
	public void addElementsToAdd(Collection<ABElement<? extends SElement>> elements) {
		toAdd.addAll(elements);
	}
	
	/**
	 * Looks up the admin entry whose models list equals the element's model description, returning
	 * null when there is no saved diagram, no description or no match. The first lookup after the
	 * cache was cleared fills it with every admin entry keyed by its models list, so most later
	 * lookups are a single map access.
	 */
	@SuppressWarnings({ "unchecked" })
	public <S extends SElement> S getSElement(Class<S> type,ABElement<?> display) {
		if (savedDiagram != null) {
			List<String> modelDecription = display.getModelDescription();
			if (modelDecription == null) return null;
			// If two admin entries carry equal models lists, the later one in the diagram's
			// element order overwrites the earlier in the cache, e.g. two entries with ["/A/B"]
			// leave only the second cached.
			if (cachedAdminData.isEmpty()) {
				for (SElement oneAdmin : savedDiagram.getElements()) {				
					EList<String> l	= oneAdmin.getModels();
					cachedAdminData.put(l, oneAdmin);
				}
			}
			
			// A cache hit returns at once; callers in this class always pass SElement.class here.
			if (cachedAdminData.containsKey(modelDecription)) {
				return (S) type.cast(cachedAdminData.get(modelDecription));
			}
			
			// Fallback scan for entries added to savedDiagram after the cache was filled; a match
			// is returned and cached only if it is an instance of the requested type.
			for (SElement oneAdmin : savedDiagram.getElements()) {
				if (modelDecription.equals(oneAdmin.getModels())) {
					if (type.isInstance(oneAdmin)) {
						cachedAdminData.put(modelDecription, type.cast(oneAdmin));
						return (S) type.cast(oneAdmin);
					}
				}
			}			
		}

		return null;
	}
	
	/**
	 * Pending adds, updates and removals are discarded together with the displayed elements, so a
	 * later synchronisation cannot act on elements that are gone; the admin-data cache is kept and
	 * is cleared only by clearCache or init.
	 */
	public void clearElements() {		
		super.clearElements();
		clearAdminToRemove();
		toAdd.clear();
		toUpdate.clear();
		toRemove.clear();
	}
	
	public void clearAdminToRemove() {
		adminToRemove.clear();
	}
	
	public void clearCache() {
		cachedAdminData.clear();
	}
	
	@SuppressWarnings("unchecked")
	public <S extends SElement> List<S> getAllSElements(Class<S> type) {
		List<S> result = new ArrayList<S>();
		if (savedDiagram != null) {
										
			for (SElement oneElement : savedDiagram.getElements()) {
				if (type.isInstance(oneElement)) {
					result.add((S)type.cast(oneElement));
				}
			}
			
			return result;
		}
		
		return result;
	}
	
	/**
	 * Applies the queued changes in a fixed order: adds, then updates, then removals by element,
	 * then removals of raw admin entries. Adds run first so that an element queued for both add
	 * and update is created and cached before the update looks it up; an element queued for both
	 * add and remove is created and then removed in the same call. Every pending set is cleared
	 * after its loop. savedDiagram is dereferenced whenever toAdd, toRemove or adminToRemove holds
	 * anything.
	 */
	public void synchroniseAdminData() {
		//Automatic synchronization of administration data
		for (ABElement<? extends SElement> elementToAdd : toAdd) {
			// A fresh entry comes from the element's own factory method, gets a copy of its
			// model-description paths, and then receives the element's display state through
			// udpateAdminDataUntyped.
			SElement sElement = elementToAdd.createEmptySElement();	
			sElement.getModels().addAll(elementToAdd.getModelDescription());	
			elementToAdd.udpateAdminDataUntyped(sElement);	
			savedDiagram.getElements().add(sElement);
			// Caching the new entry right away lets the update loop below and later getSElement
			// calls find it without scanning.
			cachedAdminData.put(elementToAdd.getModelDescription(), sElement);
		}
		
		toAdd.clear();
		
		for (ABElement<? extends SElement> elementToUpdate : toUpdate) {			
			SElement sElement = getSElement(SElement.class, elementToUpdate);
			
			// Elements whose description matches no admin entry are skipped without error.
			if (sElement != null) {
				elementToUpdate.udpateAdminDataUntyped(sElement);
			}
		}	
		toUpdate.clear();
		
		for (ABElement<? extends SElement> elementToRemove : toRemove) {
			SElement sElement = getSElement(SElement.class, elementToRemove);
			// The cache entry is dropped by the element's current model description, so a renamed
			// element must have its admin entry renamed first, as
			// updateChangedModelDescriptionForAdminData does.
			savedDiagram.getElements().remove(sElement);
			cachedAdminData.remove(elementToRemove.getModelDescription());
		}
		toRemove.clear();
		
		// Raw entries are removed by identity, and their cache key is their own models list.
		for (SElement adminElementToRemove : adminToRemove) {
			savedDiagram.getElements().remove(adminElementToRemove);	
			cachedAdminData.remove(adminElementToRemove.getModels());
		}
		adminToRemove.clear();
	}
	
	/**
	 * Clearing the cache forces the next getSElement call to rebuild it from the current saved
	 * diagram.
	 */
	public void init() {		
		clearCache();		
	}
	
	/**
	 * Called while elements are moved. When the step is -1 (end of the move),
	 * the touched elements are scheduled for an update of their administration data.
	 */
	public void move(final int step, final EditingContext context) {		
		// Only the final step (-1) does anything, so each touched element is queued for an update
		// once per drag rather than once per intermediate step; the bounds are invalidated because
		// the moved elements may now extend the diagram.
		if (step == -1) {
			final List<Element> touchedElements = context.getTouchedElements();
			for (final Element touchedElement : touchedElements) {
				if (touchedElement instanceof ABElement) {					
					addElementToUpdate((ABElement) touchedElement);
				}		
			}		
			invalidateBounds();	
			return ;
		}
	}
	
	public abstract String getDiagramTitle();
	
	/**
	 * Resetting keeps only the note entries, forcing each back to visible, discards every other
	 * admin entry and the cache, then calls build() so the other elements are recreated without
	 * saved admin data.
	 */
	protected Action getResetDiagramAction(final EditingContext context) {
		final Action resetDiagramAction = new Action.Stub(
				"Reset Diagram", context.getResources().getImage("/icons/full/etool16/reset.gif")) {
			@Override
			public void run() {
				final List<SNote> notes = new ArrayList<SNote>();
				for (final SElement element : savedDiagram.getElements()) {
					if (element instanceof SNote) {
						final SNote note = (SNote)element;
						note.setVisible(true);
						notes.add(note);
					}
				}
				savedDiagram.getElements().clear();
				savedDiagram.getElements().addAll(notes);		
				
				cachedAdminData.clear();
				build();
			}
		};
		return resetDiagramAction;
	}
	
	/**
	 * Returns null here, and getExtendedToolbarActions then omits the layout manager; a subclass
	 * returning layouts must return the same mutable list on every call, because the layout
	 * manager reorders it in place.
	 */
	public List<ILayout> getLayouts() {
		return null;
	}
	
	/**
	 * The tooltip reads the name of the first layout when the action is built, so the layout list
	 * must not be empty at that point.
	 */
	protected Action getLayoutManagerAction(final EditingContext context) {
		final Action layoutManagerAction = new Action.Stub(
				"Layout Manager\nCurrent layout: "+ getLayouts().get(0).getName(), context.getResources().getImage("/icons/full/etool16/layoutManager.gif")) {
			@Override
			public void run() {
				final LayoutManagerDialog layoutDialog = new LayoutManagerDialog(context.getControl().getShell(), context);
				final int result = layoutDialog.open();
				// Only a dialog result of 0 proceeds. Index -1 means no choice was made, and index
				// 0 asks whether to reset the current layout.
				if (result == 0) {
					final int index = layoutDialog.getNewLayoutIndex();
					if (index == -1) {
						return ;
					}
					if (index == 0) {
						final DialogToolkit toolkit = new DialogToolkit() {};
						if (!toolkit.confirm("The new selected layout is the current layout. Would you like to reset its layout? (position is reset; size, color is kept unchanged)")) {
							return ;
						}
						resetLayout();						
					} else {
						
						// Moving the chosen layout to the front keeps the active layout at index
						// 0, e.g. layouts [A, B, C] with index 2 become [C, A, B], and resetLayout
						// then acts on C.
						final ILayout temp = getLayouts().remove(index);
						getLayouts().add(0, temp);
						
						resetLayout();			
												
					}					
				}
			}
		};
		return layoutManagerAction;
	}
	
	/**
	 * Marks the active layout's element collection for reset before refreshing it, so the refresh
	 * recomputes positions; per the confirmation text, sizes and colors are kept.
	 */
	private void resetLayout() {
		getLayouts().get(0).getElementCollection().setReset(true);
		getLayouts().get(0).refresh();	
	}
	
	public List<Action> getExtendedToolbarActions(final EditingContext context) {
		// Add Action 
		List<Action> actions = new ArrayList<Action>();
		
		// The layout manager is offered only when there is more than one layout to switch between;
		// the reset action is always added.
		if (getLayouts() != null && getLayouts().size() > 1) {
			actions.add(getLayoutManagerAction(context));			
		}
		
		actions.add(getResetDiagramAction(context));		
		return actions;
	}
	
	/**
	 * The separator stub and the export and print actions are appended only when nothing is
	 * selected, so they appear for the diagram as a whole.
	 */
	protected void addExportAndPrintingActions(final List<Action> actions, final EditingContext context) {
		
		// export image action
		final Action export = new Action.Stub("Export...", context.getResources().getImage("/icons/full/etool16/export_wiz.gif")) {
			@Override
			public int getVisibility() {
				// Returns 3 while the diagram has no model; otherwise the stub's default
				// visibility applies.
				if (ABDiagram.this.getModel() == null) {
					return 3;
				}
				return super.getVisibility();
			}

			@Override
			public void run() {
				context.getDiagram().getElementsBounds(context);
				final FileDialog fileDialog = new FileDialog(context.getControl().getShell(), SWT.SAVE);				
				final String[] exts = { "*.svg","*.png","*.jpg","*.bmp" };
				fileDialog.setFilterExtensions(exts);
				fileDialog.setFileName(getDiagramTitle());
				String path = fileDialog.open();
				if (path == null) {
					return;
				}
				final File fic = new File (path);
				final String name = fic.getName();
				
				// The format comes from the chosen file name's suffix. For example, "plan.png" is
				// exported as PNG at scale 1, "plan.svg" as SVG at 72 with the diagram title, and
				// a name with none of the four suffixes exports nothing.
				if (name.endsWith(".svg")) {
					Exporters.exportToSVG(context.getDiagram(), path, 72f, getDiagramTitle(), "");
				}
				if (name.endsWith(".jpg")) {
					Exporters.exportToImage(context.getDiagram(), path, 1, SWT.IMAGE_JPEG);
				}
				if (name.endsWith(".png")) {
					Exporters.exportToImage(context.getDiagram(), path, 1, SWT.IMAGE_PNG);
				}
				if (name.endsWith(".bmp")) {
					Exporters.exportToImage(context.getDiagram(), path, 1, SWT.IMAGE_BMP);
				}
			}

			@Override
			public int getExecutionModel() {
				return 0;
			}
		};
		
		// print action
		final Action print = new Action.Stub("Print...", context.getResources().getImage("/icons/full/etool16/print_edit.gif")) {
			@Override
			public int getVisibility() {
				if (ABDiagram.this.getModel() == null) {
					return 3;
				}
				return super.getVisibility();
			}

			@Override
			public void run() {
				DiagramPrinter.printDiagram(context, ABDiagram.this, getDiagramTitle());
			}

			@Override
			public int getExecutionModel() {
				return 0;
			}
		};
		
		if (context.getSelectedElements().isEmpty()) {
			actions.add(new Action.Stub(131));
			actions.add(export);
			actions.add(print);
		}
		
	}
	

	@Override
	public Class<? extends SwtResources> getSwtResourcesClass() {
		return ABSwtResources.class;
	}
	
	@Override
	public void displayBackground(final GC gc, DisplayingContext context) {	
		// With a background image, the background is reset and filled, then the image is scaled
		// uniformly by the smaller of the two axis ratios so it fits the visible area. For
		// example, a 800x600 area and a 400x400 image give scaleX 2 and scaleY 1.5, so the image
		// is drawn at 600x600; the grid is drawn over it afterwards.
		if (getBackGroundImage() != null) {
			resetGc(gc, context);
			fillBackground(gc, context);
			final float[] visibleAreaBounds = context.getVisibleAreaBounds();
			final float[] point = Geometry.getRectanglePoint(visibleAreaBounds, -1);
			final Image image = getBackGroundImage();
			final float scaleX = (visibleAreaBounds[2] - visibleAreaBounds[0]) / image.getBounds().width;
			final float scaleY = (visibleAreaBounds[3] - visibleAreaBounds[1]) / image.getBounds().height;
			
			float scale = scaleX < scaleY ? scaleX : scaleY;
			DrawingKit.drawImageAligned(gc, getBackGroundImage(), point[0], point[1], -1, scale, scale);
			drawGrid(gc, context);
		} else {
			
			super.displayBackground(gc, context);
		}	
		
		//Draw header
		if (isHeaderVisible())
		{
			// The caller's foreground color and font are saved and restored around the header
			// drawing, so later painting with the same GC is unaffected by the header settings.
			final Color oldColor = gc.getForeground();
			final Font oldFont = gc.getFont();
			gc.setForeground(context.getResources().getColor(ConfigSetting.HEADER_COLOR));
			gc.setFont(context.getResources().getFont(ConfigSetting.HEADER_FONT));
			DrawingKit.drawStringAligned(gc, getHeaderText(), ConfigSetting.HEADER_MARGIN[0], ConfigSetting.HEADER_MARGIN[1], 4);	
			gc.setForeground(oldColor);
			gc.setFont(oldFont);
		}}
	
	public Image getBackGroundImage() {
		return backGroundImage;
	}

	public void setBackGroundImage(Image image) {
		backGroundImage = image;
	}
	
	/**
	 * Returns true here, so the header is drawn unless a subclass overrides this.
	 */
	protected boolean isHeaderVisible()
	{
		return true;		
	}
	
	public abstract String getHeaderText();
	
	/**
	 * A null color is ignored. setColor is called only when the formatted string differs from the
	 * element's stored color, so assigning an unchanged color does not touch the model. If
	 * stringOfRGB yields null, the element is left alone only when its stored color is null too.
	 */
	protected void assignElementColor(SElement element, final RGB rgb) {
		if (rgb == null) {
			return ;
		}
		final String string = Utils.stringOfRGB(rgb);
		if (string == null ? string == element.getColor() : string.equals(element.getColor())) {			
			return ;
		}		

		element.setColor(string);	
	}
	
	/**
	 * Wraps the workbench's global cut handler registered by the embedding editor, which must be
	 * an ABDiagramEditor for the cast to succeed. Visibility asks the handler, when it is this
	 * package's CutAction, whether the current selection can be cut, syncs its enabled state and
	 * returns 1 or 3; any other handler gives 4. A new image is created from the handler's
	 * descriptor on each getImage call.
	 */
	public Action getCutAction(EditingContext context) {
		Object embeddingEditor = (Object) context.getEmbeddingEditor();
		final ABDiagramEditor editor = (ABDiagramEditor)embeddingEditor;
		final IAction globalActionHandler = editor.getEditorSite().getActionBars().
		getGlobalActionHandler(ActionFactory.CUT.getId());		
		final Action cutAction = new Action.Stub(WorkbenchMessages.Workbench_cut) {
			@Override
			public void run() {
				globalActionHandler.run();				
			}
			
			@Override
			public int getVisibility()
			{
				if (globalActionHandler instanceof CutAction)
				{					
					boolean visibility = ((CutAction)globalActionHandler).updateSelection(getStructuredSelection(context.getSelectedElements()));
					((CutAction)globalActionHandler).setEnabled(visibility);
					if (visibility) return 1;
					return 3;	
				}
				return 4;				
			}
			
			@Override
			public int getExecutionModel() {
				return 0;
			}	
			
			@Override
			public Image getImage()
			{
				return globalActionHandler.getImageDescriptor().createImage();
			}	
		};
		
		return cutAction;
	}

	/**
	 * Same pattern as getCutAction, applied to the workbench's global copy handler and CopyAction.
	 */
	public Action getCopyAction(EditingContext context) {
		Object embeddingEditor = (Object) context.getEmbeddingEditor();
		final ABDiagramEditor editor = (ABDiagramEditor)embeddingEditor;
		final IAction globalActionHandler = editor.getEditorSite().getActionBars().
		getGlobalActionHandler(ActionFactory.COPY.getId());		
		final Action copyAction = new Action.Stub(WorkbenchMessages.Workbench_copy) {
			@Override
			public void run() {
			
				globalActionHandler.run();				
			}
			
			@Override
			public int getVisibility()
			{
				if (globalActionHandler instanceof CopyAction)
				{					
					boolean visibility = ((CopyAction)globalActionHandler).updateSelection(getStructuredSelection(context.getSelectedElements()));
					((CopyAction)globalActionHandler).setEnabled(visibility);
					if (visibility) return 1;
					return 3;	
				}
				return 4;				
			}
			
			@Override
			public int getExecutionModel() {
				return 0;
			}	
			
			@Override
			public Image getImage()
			{
				return globalActionHandler.getImageDescriptor().createImage();
			}	
		};
		
		return copyAction;
	}

	/**
	 * Same pattern as getCutAction for the global paste handler and PasteAction, except that
	 * getExecutionModel returns 1 instead of 0.
	 */
	public Action getPasteAction(EditingContext context) {		
		Object embeddingEditor = (Object) context.getEmbeddingEditor();
		final ABDiagramEditor editor = (ABDiagramEditor)embeddingEditor;
		final IAction globalActionHandler = editor.getEditorSite().getActionBars().
		getGlobalActionHandler(ActionFactory.PASTE.getId());		
		final Action pasteAction = new Action.Stub(WorkbenchMessages.Workbench_paste) {
			@Override
			public void run() {
				globalActionHandler.run();				
			}
			
			@Override
			public int getVisibility()
			{
				if (globalActionHandler instanceof PasteAction)
				{					
					boolean visibility = ((PasteAction)globalActionHandler).updateSelection(getStructuredSelection(context.getSelectedElements()));
					((PasteAction)globalActionHandler).setEnabled(visibility);
					if (visibility) return 1;
					return 3;	
				}
				return 4;				
			}
			
			@Override
			public int getExecutionModel() {
				return 1;
			}	
			
			@Override
			public Image getImage()
			{
				return globalActionHandler.getImageDescriptor().createImage();
			}	
		};
		
		return pasteAction;
	}

	/**
	 * Created once with a new Clipboard on Display.getCurrent(), which is null off the UI thread,
	 * so the first call must come from the UI thread; the action is told about this diagram
	 * through setDiagram.
	 */
	public CopyAction getCustomizedCopyAction() {
		if (copyAction == null)
		{		
			Clipboard clipboard = new Clipboard(Display.getCurrent());
			ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();	
			this.copyAction = new CopyAction(clipboard);
			copyAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
			copyAction.setDiagram(this);
		}		
		return copyAction;
	}	
	
	/**
	 * The handler delegates to the customized copy action. Its visibility re-evaluates the current
	 * selection on every query and keeps the action's enabled flag in step, returning 1 when
	 * copying is possible and 3 otherwise.
	 */
	public Action getDiagramCopyAction(EditingContext context) {
		if (copyActionHandler == null)
		{
			final CopyAction copy = getCustomizedCopyAction();		
			
			this.copyActionHandler = new Action.Stub(WorkbenchMessages.Workbench_copy) {
				@Override
				public void run() {
					copy.run();								
				}
				
				@Override
				public int getVisibility()
				{	
					boolean visibility = copy.updateSelection(getStructuredSelection(context.getSelectedElements()));	
					copy.setEnabled(visibility);
					if (visibility) return 1;
					return 3;		
				}
				
				@Override
				public int getExecutionModel() {
					return 0;
				}	
				
				@Override
				public Image getImage()
				{
					return copy.getImageDescriptor().createImage();
				}	
			};
		}		
		return copyActionHandler;
	}

	/**
	 * Built once like getCustomizedCopyAction, with the shared cut image, and also linked to this
	 * diagram.
	 */
	public CutAction getCustomizedCutAction() {
		if (cutAction == null)
		{		
			Clipboard clipboard = new Clipboard(Display.getCurrent());
			ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();	
			this.cutAction = new CutAction(clipboard);
			cutAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
			cutAction.setDiagram(this);
		}		
		return cutAction;
	}	
	
	/**
	 * Same structure as getDiagramCopyAction, delegating to the customized cut action.
	 */
	public Action getDiagramCutAction(EditingContext context) {
		if (cutActionHandler == null)
		{
			final CutAction cut = getCustomizedCutAction();		
			
			this.cutActionHandler = new Action.Stub(WorkbenchMessages.Workbench_cut) {
				@Override
				public void run() {
					cut.run();								
				}
				
				@Override
				public int getVisibility()
				{	
					boolean visibility = cut.updateSelection(getStructuredSelection(context.getSelectedElements()));	
					cut.setEnabled(visibility);
					if (visibility) return 1;
					return 3;		
				}
				
				@Override
				public int getExecutionModel() {
					return 0;
				}	
				
				@Override
				public Image getImage()
				{
					return cut.getImageDescriptor().createImage();
				}	
			};
		}		
		return cutActionHandler;
	}
	
	/**
	 * Built once with the active shell of the default display and a new Clipboard on the current
	 * display; unlike copy and cut, no diagram is set on it here.
	 */
	public PasteAction getCustomizedPasteAction() {
		if (pasteAction == null)
		{
			Shell shell	= Display.getDefault().getActiveShell();			
			Clipboard clipboard = new Clipboard(Display.getCurrent());
			ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();	
						
			this.pasteAction = new PasteAction(shell, clipboard);			
			pasteAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
		}		
		return pasteAction;
	}
	
	/**
	 * Same structure as getDiagramCopyAction, delegating to the customized paste action.
	 */
	public Action getDiagramPasteAction(EditingContext context) {
		if (pasteActionHandler == null)
		{
			final PasteAction paste = getCustomizedPasteAction();		
			
			this.pasteActionHandler = new Action.Stub(WorkbenchMessages.Workbench_paste) {
				@Override
				public void run() {
					paste.run();								
				}
				
				@Override
				public int getVisibility()
				{	
					boolean visibility = paste.updateSelection(getStructuredSelection(context.getSelectedElements()));	
					paste.setEnabled(visibility);
					if (visibility) return 1;
					return 3;		
				}
				
				@Override
				public Image getImage()
				{
					return paste.getImageDescriptor().createImage();
				}		
			};
		}		
		return pasteActionHandler;
	}	
	
	/**
	 * Wraps the selected diagram elements as they are into the selection that the clipboard
	 * actions' updateSelection receives.
	 */
	protected IStructuredSelection getStructuredSelection(List<Element> selectedElements) {
		return new StructuredSelection(selectedElements);
	}
	
	public Action getSelectAllAction(final EditingContext context) {
		if (selectAllAction == null) {
			selectAllAction = new Action.Stub("Select all", null, 7) {
				@Override
				public void run() {
					selectAllElements(context);
				}
			};
		}
		return selectAllAction;		
	}
	
	/**
	 * Deletion works on a copy of the selection: delete removes each element it deletes from that
	 * copy, and the remaining elements, those that refused deletion, become the new selection.
	 */
	public Action getDeleteAction(final EditingContext context) {
		if (deleteAction == null) {
			deleteAction = new Action.Stub("Delete", context.getResources().getImage("full/etool16/delete_edit.gif")) {
				@Override
				public void run() {
					List<Element> selectedElements = new ArrayList<Element>(context.getSelectedElements());
					ABDiagram.this.delete(selectedElements);
					context.setSelectedElements(selectedElements);
				}
				
				@Override
				public int getVisibility() {
					if (hasSelectedElementSupportDelete(context.getSelectedElements())) {
						return 1;
					}
					return 3;
				}
			};
		}
		return deleteAction;		
	}

	/**
	 * Shown with 1 only for a single selected element that implements TextEditableInterface and
	 * whose EObject model is not locked; a locked model gives 3, and any other selection gives 4.
	 * run edits the first selected element, so it relies on that check.
	 */
	public Action.Stub getRenameAction(final EditingContext context) {
		Action.Stub renameAction = new Action.Stub(
				"Edit text", null, 3) {

			@Override
			public void run() {
				TextFieldPopup.showTextField(context, (TextEditableInterface)context.getSelectedElements().get(0));
			}		
			
			@Override
			public int getVisibility()
			{				
				Element element = context.getSelectedElements().isEmpty() ? null : context.getSelectedElements().get(0);
				if (context.getSelectedElements().size()==1 && element instanceof TextEditableInterface)
				{
					if (element.getModel() instanceof EObject 
										&& isLocked((EObject)element.getModel())) return 3;
					return 1;
				}				
				return 4;
			}
			
			@Override
			public int getExecutionModel() {
				return 0;
			}
		};
		return renameAction;
	}
	
	/**
	 * Returns 1 only when every selected ABElement can be hidden; run hides the whole selection
	 * through setVisible.
	 */
	protected Action getHideAction(final EditingContext context) {
		final Action hideAction = new Action.Stub(
				"Hide", null, 3) {

			@Override
			public void run() {
				ABDiagram.this.setVisible(context, false);
			}		
			
			@Override
			public int getVisibility()
			{
				if (hasSelectedElementSupportHide(context.getSelectedElements())) {
					return 1;
				}
				return 4;
			}
		};
		return hideAction;
	}
	
	/**
	 * Compares exact runtime classes against the primary selection, so a subclass instance counts
	 * as a different type; the primary selection must be non-null whenever anything is selected.
	 */
	private boolean isSameType(EditingContext context) {
		final Element primarySelection = context.getPrimarySelection();
		final List<Element> elems = context.getSelectedElements();
		
		boolean allTheSame = true;
		for (final Element element : elems) {
			if (!primarySelection.getClass().equals(element.getClass())) {
				allTheSame = false;
				break;
			}		
		}		
		return allTheSame;
	}
	
	/**
	 * Returns 1 when every selected element has default properties and all share one class, 3 when
	 * they have defaults but mixed classes, and 4 otherwise.
	 */
	protected Action getFormatPropertiesAction(final EditingContext context) {
		final Action formatPropertiesAction = new Action.Stub(
				"Format Display Properties", context.getResources().getImage("/icons/full/etool16/formatProperties.gif"), 7) {
			@Override
			public void run() {
				formatProperties(context);				
			}		
			
			@Override
			public int getVisibility()
			{
				if (hasSelectedElementSupportChangeProperties(context.getSelectedElements())) {
					if (isSameType(context)) {
						return 1;
					}
					return 3;					
				}
								
				return 4;
			}
		};
		return formatPropertiesAction;
	}
	
	protected Action getResetPropertiesAction(final EditingContext context) {
		final Action resetPropertyAction = new Action.Stub(
				"Reset Display Properties", null, 3) {

			@Override
			public void run() {
				resetProperties(context);
			}		
			
			@Override
			public int getVisibility()
			{
				if (hasSelectedElementSupportChangeProperties(context.getSelectedElements())) {
					return 1;
				}
				return 4;
			}		
		};
		return resetPropertyAction;
	}	
	
	/**
	 * Returns two note-creating actions: one for the toolbar that places the note at view point
	 * (50, 50) converted to diagram coordinates, and one for a menu that places it at the clicked
	 * point. In both, cancelling the text dialog throws OperationCanceledException before any note
	 * is added.
	 */
	protected List<Action> getCreateNewNoteAction(final EditingContext context) {		
		Action createNoteButtonAction = new Action.Stub(
				"Create a new note", context.getResources().getImage("/icons/full/etool16/note.GIF"), 4) {
			@Override
			public void run() {
				final NoteElement noteElement = new NoteElement();
				final TextField textField = new TextField("Text", "");

				textField.setMultiLine(true);
				textField.setNumLines(10);
				
				final CustomDialog dialog = new CustomDialog(
						context.getControl().getShell(),
						"Note", "Note", "Extra description for diagram",
						new IField[] { textField });

				/* If cancelled, the note is not created */
				if (dialog.open() != 0) {
					throw new OperationCanceledException();
				}
				
				noteElement.setText(textField.getValue());
				// The fixed point is in view coordinates and is inverse-transformed so the note
				// appears at the same screen spot whatever the zoom or scroll.
				final float[] startPosition = new float[]{50,50};
				Transformation.inverseTransform(context.getTransformationMatrix(), startPosition);
				noteElement.setRectangle(new float[]{
							startPosition[0], startPosition[1],
							startPosition[0] + 50, startPosition[1] + 50});
				final float width = noteElement.getRectangle()[2] - noteElement.getRectangle()[0];
				final float height = noteElement.getRectangle()[3] - noteElement.getRectangle()[1];
				
				// If the new note lies entirely inside a saved note's location, it is re-centred
				// on that note's bottom-right corner. For example, with a saved note at
				// [0,0,200,200] and a new note at [60,60,110,110] (width and height 50), the new
				// rectangle becomes [175,175,225,225]. Each later note is tested against the moved
				// rectangle.
				for (SNote noteAdmin : getAllSElements(SNote.class)) {
					final float pos[] = Utils.readPosition(noteAdmin.getLocation());
					if (noteElement.getRectangle()[0] >= pos[0] &&
						noteElement.getRectangle()[1] >= pos[1] &&
						noteElement.getRectangle()[2] <= pos[2] &&
						noteElement.getRectangle()[3] <= pos[3]
							) {
						
						noteElement.setRectangle(new float[]{
								pos[2]-width/2, pos[3]-height/2,
								pos[2]+width/2, pos[3]+height/2});
					}
				}
				
				// addElement puts the note on screen, and addElementToAdd queues its admin entry
				// to be created at the next synchronisation.
				addElement(noteElement);
				addElementToAdd(noteElement);				
			}
		};
		
		Action createNoteMenuAction = new Action.Stub(
				"Create a new note", context.getResources().getImage("/icons/full/etool16/note.GIF"), 3) {
			@Override
			public void run() {

				final NoteElement noteElement = new NoteElement();
				// The clicked point is used as the top-left corner without applying any
				// transformation.
				final float[] point = context.getClickedMousePoint();
				noteElement.setRectangle(new float[]{
							point[0], point[1],
							point[0] + 50, point[1] + 50});
				
				final TextField textField = new TextField("Text", "");

				textField.setMultiLine(true);
				textField.setNumLines(10);
				
				final CustomDialog dialog = new CustomDialog(
						context.getControl().getShell(),
						"Note", "Note", "Extra description for diagram",
						new IField[] { textField });

				/* If cancelled, the note is not created */
				if (dialog.open() != 0) {
					throw new OperationCanceledException();
				}
				noteElement.setText(textField.getValue());
				
				final float width = noteElement.getRectangle()[2] - noteElement.getRectangle()[0];
				final float height = noteElement.getRectangle()[3] - noteElement.getRectangle()[1];				
				
				for (SNote noteAdmin : getAllSElements(SNote.class)) {
					final float pos[] = Utils.readPosition(noteAdmin.getLocation());
					if (noteElement.getRectangle()[0] >= pos[0] &&
						noteElement.getRectangle()[1] >= pos[1] &&
						noteElement.getRectangle()[2] <= pos[2] &&
						noteElement.getRectangle()[3] <= pos[3]
							) {
						
						noteElement.setRectangle(new float[]{
								pos[2]-width/2, pos[3]-height/2,
								pos[2]+width/2, pos[3]+height/2});
					}
				}

				addElement(noteElement);
				addElementToAdd(noteElement);				
			}

		};
		
		
		return Arrays.asList(new Action[] { createNoteButtonAction, createNoteMenuAction});
	}
		
		
	/**
	 * Method setting all visible elements of this diagram as selected
	 * @param context context of selection
	 */
	protected void selectAllElements(EditingContext context) {
		// Every diagram element is cast to ABElement to test visibility, so the diagram must
		// contain only ABElements. The filtered selection is applied only when the context is a
		// DiagramController; otherwise nothing changes.
		final List<Element> elements = context.getDiagram().getElements();		
		if (elements.isEmpty()) {
			return ;
		}
				
		final ArrayList<Element> list = new ArrayList<Element>(elements);
				
		// After a removal the index is stepped back so the element that moved into slot i is not
		// skipped.
		for (int i=0; i < list.size(); i++) {				
			if (!((ABElement<?>)list.get(i)).isVisible()) {
				list.remove(i);
				i--;
			}					
		}

		if (context instanceof DiagramController) {
			
			final DiagramController controller	= (DiagramController)context;
			controller.setSelectedElements(list);
			controller.updateSelectionFeedback();
			controller.invalidate(null);	
		}		
	}
	
	/**
	 * Method checking that no element of a non-empty list refuses the delete feature
	 * @param selectedElements list to check
	 * @return true if the list is not empty and every ABElement in it supports the delete feature
	 */
	protected boolean hasSelectedElementSupportDelete(final List<Element> selectedElements) {
		// Elements that are not ABElements never block deletion; only an ABElement refusing
		// deletion does.
		if (selectedElements == null ||selectedElements.size() == 0) {
			return false;
		}
			
		boolean has = true;
		for (final Element element : selectedElements) {
			if ((element instanceof ABElement) && !((ABElement)element).canBeDeleted()) {
				has = false;
				break;
			}	
		}
		return has;
	}
	
	
	/**
	 * Method deleting an element supporting "delete" feature and included in parameter
	 * @param selectedElements list containing element to delete
	 */
	protected void delete(List<Element> selectedElements) {
		// Stepping i back after each removal keeps the walk aligned, and the list ends up holding
		// only the elements that were not deleted, which getDeleteAction uses as the new
		// selection.
		for (int i = 0; i < selectedElements.size(); i++) {
			final Element element = selectedElements.get(i);
			if ((element instanceof ABElement) && ((ABElement<?>)element).canBeDeleted()) {				
				((ABElement<?>)element).delete(this);
				selectedElements.remove(i);
				i--;				
			}	
		}
	}
	
	/**
	 * Method checking that no element of a non-empty list refuses the hide feature
	 * @param selectedElements list to check
	 * @return true if the list is not empty and every ABElement in it supports the hide feature
	 */
	protected boolean hasSelectedElementSupportHide(final List<Element> selectedElements) {
		// As for deletion, only ABElements can veto hiding.
		if (selectedElements == null || selectedElements.size() == 0) {
			return false;
		}
			
		boolean has = true;
		for (final Element element : selectedElements) {
			if ((element instanceof ABElement) && !((ABElement<?>)element).canBeHidden()) {
				has = false;
				break;
			}	
		}
		return has;
	}
	
	/**
	 * Method setting the visibility of the selected elements supporting "hide" feature
	 * @param context
	 * @param visibility visibility ot set to this element
	 */
	@SuppressWarnings("unchecked")
	protected void setVisible(final EditingContext context, boolean visibility) {
		
		// the index never advances: the loop only ends once the selection is empty
		for (int i = 0; i < context.getSelectedElements().size();) {			
			// Every selected element is cast to ABElement, and setVisibleOfGroupRelatedItems is
			// what takes elements out of the context's selection.
			final ABElement<?> element = (ABElement<?>) context.getSelectedElements().get(i);
			element.setVisibleOfGroupRelatedItems(context, visibility);						
		}		
	}
	
	/**
	 * Method checking that no element of a non-empty list lacks default properties
	 * @param selectedElements list to check
	 * @return true if the list is not empty and every ABElement in it has default properties
	 */
	protected boolean hasSelectedElementSupportChangeProperties(List<Element> selectedElements) {
		// An ABElement without default properties blocks both the format and the reset actions;
		// other element kinds do not.
		if (selectedElements == null || selectedElements.size() == 0) {
			return false;
		}
			
		boolean has = true;		
		for (final Element element : selectedElements) {
			if ((element instanceof ABElement) && ((ABElement<?>)element).getDefaultProperties() == null) {
				has = false;
				break;
			}			
		}
		return has;
	}	
	
	/**
	 * Method setting default properties of an element included in argument 
	 * @param context context of selection
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void resetProperties(final EditingContext context) {
		// Elements other than ABElements are skipped. An ABElement without defaults keeps its
		// properties but is still queued for an update on the context's diagram and repainted.
		for (final Element element : context.getSelectedElements()) {	
			
			if (element instanceof ABElement) {
				final ABElement ele = (ABElement)element;
				
				if (ele.getDefaultProperties() != null) {
					ele.setProperties(ele.getDefaultProperties());	
				}
						
				((ABDiagram)context.getDiagram()).addElementToUpdate(ele);
				context.invalidate(element);
			}
		}
	}
	
	/**
	 * For notes, every other element of the exact same class matches. For any other element, the
	 * other element must also have a non-null model of the same model class. For example, two
	 * elements of one class whose models are of different classes do not match.
	 */
	protected List<Element> getSameTypeElements(final Element element) {
		List<Element> result = new ArrayList<Element>();
		if (element instanceof NoteElement) {
			for (final Element ele : getElements()) {
				if (ele.getClass().equals(element.getClass()) && !ele.equals(element)) {
					result.add(ele);
				}
			}
			return result;
		}
		for (final Element ele : getElements()) {
			if (ele.getClass().equals(element.getClass()) && !ele.equals(element)
					&& ele.getModel() != null && element.getModel() != null
					&& ele.getModel().getClass().equals(element.getModel().getClass())) {
				result.add(ele);
			}
		}
		return result;
	}
	
	/**
	 * Method setting new properties of an element included in argument (set by user)
	 * @param context context of selection
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void formatProperties(final EditingContext context) {
		// Changes are applied only when the dialog returns 0. With apply-for-all, elements of the
		// same type as the first selected element are added, so the selection must be non-empty,
		// which the format action's visibility check requires. Font and text color are set only
		// when the dialog returns them, while background color, underline and strikeout are always
		// overwritten. Every listed element is cast to ABElement, and elements without properties
		// are skipped. The dialog is disposed whatever the result.
		PropertiesDialog pd = new PropertiesDialog(context.getControl().getShell(), context);
		
		final int result = pd.open();
		if(result == 0) {
			final FontData newFontData = pd.getFontData();
			final List<Element> elements = new ArrayList<Element>(context.getSelectedElements());
			if (pd.isApplyForAll()) {
				elements.addAll(getSameTypeElements(elements.get(0)));
			}
			
			for (final Element element : elements) {			
				
				final ABElement ele = (ABElement)element;
				if (ele.getProperties() != null) {
					if (newFontData != null) {
						ele.getProperties().setFontData(newFontData);
					}
					if (pd.getTextColor() != null) {
						ele.getProperties().setTextColor(pd.getTextColor());
					}
					ele.getProperties().setBkColor(pd.getBkColor());
					ele.getProperties().setUnderline(pd.isUnderline());
					ele.getProperties().setStrikeout(pd.isStrikeout());
					
					addElementToUpdate(ele);
							
					context.invalidate(ele);
				}
			}
			
		}
		pd.dispose();
	}	
	
	/**
	 * Rewrites model paths in every admin entry when a qualified name changes. A path matches if
	 * it starts with the old name and either equals it, continues with '/' or '-', or continues
	 * with exactly "_detailElement". For example, with old "/P/A" and new "/P/B", "/P/A/x" becomes
	 * "/P/B/x" and "/P/A-1" becomes "/P/B-1", but "/P/AB" is left unchanged.
	 */
	public void updateChangedModelDescriptionForAdminData(String oldAbsoluteQualifiedName, String newAbsoluteQualifiedName) {
		if (savedDiagram != null) {
			for (SElement oneAdmin : savedDiagram.getElements()) {		
				for (int i = 0; i < oneAdmin.getModels().size(); i++) {
					String path = oneAdmin.getModels().get(i);
					if (path.startsWith(oldAbsoluteQualifiedName)
							&& (path.length() == oldAbsoluteQualifiedName.length()
							|| "/-".indexOf(path.charAt(oldAbsoluteQualifiedName.length())) != -1
							|| path.substring(oldAbsoluteQualifiedName.length()).equals("_detailElement"))) {	
						
						// The models list is itself the cache key and its hash changes when it is
						// edited, so the entry is removed before the edit and put back afterwards
						// under the updated list.
						cachedAdminData.remove(oneAdmin.getModels());
						
						oneAdmin.getModels().remove(i);
						
						// The new name replaces only the matched prefix, keeping the suffix; an
						// exact match is replaced by the new name.
						if (oldAbsoluteQualifiedName.length() < path.length()) {
							path = newAbsoluteQualifiedName
									+ path.substring(oldAbsoluteQualifiedName.length(), path.length());	
						} else {
							path = newAbsoluteQualifiedName;
						}
																	
						oneAdmin.getModels().add(i, path);	
						cachedAdminData.put(oneAdmin.getModels(), oneAdmin);		
					}			
				}				
			}
		}
	}	
	/**
	 * Whether the diagram supports linked element (relevant element, note ....)
	 * @return
	 */
	protected boolean isEnableLinkedNote() {
		// Returns false here; subclasses override it to enable linked notes.
		return false;
	}
	
	/**
	 * A dropped note is cloned with a new UUID and placed at newTopLeftPos with its old size. For
	 * example, old points [10,10,60,40] and position [100,200] give [100,200,150,230]. Its link
	 * element is cloned and pointed at the clone, and its connection is kept only if the connected
	 * element is in the target diagram. Notes always return true, and any other element goes to
	 * performDropElement. The editor's diagram, not necessarily this one, receives the note.
	 */
	@Override
	public boolean performDrop(ABElement<?> element, boolean cut, ABDiagramEditor editor, float[] newTopLeftPos) {	
		
		final ABDiagram diagram = editor.getABDiagram();
		
		if (element instanceof NoteElement) {
			
			final NoteElement note_clipboard = (NoteElement) element.clone();
			final float[] oldRect = element.getPoints();
			
			note_clipboard.renewUuid();
			note_clipboard.setRectangle(new float[]{
					newTopLeftPos[0], newTopLeftPos[1], 
					newTopLeftPos[0] + oldRect[2] - oldRect[0], newTopLeftPos[1] + oldRect[3] - oldRect[1]});
			
			final CreateLinkElement createLinkElement = note_clipboard.getCreateLinkElement();
			if (createLinkElement != null) {
				final CreateLinkElement createLinkElement_clipboard = (CreateLinkElement) createLinkElement.clone();
				createLinkElement_clipboard.setModel(note_clipboard);
				note_clipboard.setCreateLinkElement(createLinkElement_clipboard);
			}

			final Noteable connectedElement = note_clipboard.getConnectedElement();			
			if (connectedElement != null) {
				if (diagram.getElements().contains(connectedElement)) {
					connectedElement.getNoteElements().add(note_clipboard);
				} else {
					note_clipboard.setConnectedElement(null);
				}				
			}
			
			diagram.addElement(note_clipboard);
			diagram.addElementToAdd(note_clipboard);
			
			if (cut) {
				// The original is found by its UUID; the clone already has a renewed UUID, so it
				// cannot match and stays in the diagram. The matching original is removed from the
				// display and queued for removal of its admin entry.
				for (int i = 0; i < diagram.getElements().size(); i++) {
					Element tmp = diagram.getElements().get(i);
					if (tmp instanceof NoteElement && 
							((NoteElement)tmp).getUuid().equals(((NoteElement)element).getUuid())) {
						if (connectedElement != null) {
							connectedElement.getNoteElements().remove((NoteElement)tmp);
						}
						editor.getABDiagram().getElements().remove(i);
						editor.getABDiagram().addElementToRemove((NoteElement)tmp);
					}
				}
				
				return true;
			} else {
				return true;
			}
			
		}

		return performDropElement(element, cut, newTopLeftPos);
	}
	
	/**
	 * Acts only when both the diagram's model and the dropped element's model are EObjects. A cut
	 * moves the model object into the diagram's model and a copy duplicates it; in either case the
	 * element is placed only when that step succeeded. The method returns true in every case.
	 */
	protected boolean performDropElement(ABElement<?> element, boolean cut, float[] newTopLeftPos) {		
		
		EObject target = null;
		EObject dropped = null;

		if (this.getModel() instanceof EObject) {
			target = (EObject)getModel();
		}		
		if (element.getModel() instanceof EObject) {
			dropped = (EObject)element.getModel();
		}

		if (target != null && dropped != null) {
			
			if (cut) {
				final EObject movedObject = performDropMove(dropped, target);	

				if (movedObject != null) {
					addElementToDiagram(element, movedObject, newTopLeftPos);
				}
			} else {
				final EObject droppedCopy = performDropCopy(dropped, target);	
				
				if (droppedCopy != null) {
					addElementToDiagram(element, droppedCopy, newTopLeftPos);
				}
			}				
		}
				
		return true;		
	}
	/**
	 * Do a copy of a clipboard element into the first matching feature of the target
	 * @param dropped clipboard element
	 * @param target object receiving the copy
	 * @return the added copy, or null if it could not be added
	 */
	public EObject performDropCopy(EObject dropped, EObject target) {
		// Copies the object with an EMF CopyCommand run on the target's editing domain and accepts
		// the result only if it holds exactly one object. The copy goes into the first structural
		// feature of the target, in getEAllStructuralFeatures order, whose type accepts it,
		// skipping "containedExtensions". For an identifiable copy added to a list feature, its
		// short name is first made unique among the identifiable siblings already there. A
		// single-valued feature is overwritten with eSet. If a list refuses the add, the next
		// matching feature is tried.
		boolean result = false;

		Command createCommand = CopyCommand.create(
				TransactionUtil.getEditingDomain(target),
				dropped);
		
		createCommand.execute();

		Collection<?> created = (Collection<?>)createCommand.getResult();
		EObject droppedCopy = null;
		if (created != null && created.size() == 1) {
			droppedCopy = (EObject)created.iterator().next();
		}
		
		if (droppedCopy != null) {
			for (EStructuralFeature feature : target.eClass().getEAllStructuralFeatures()) {
				if (feature.getEType().isInstance(droppedCopy)) {
					if (feature.getName().equals("containedExtensions")) {
						continue;
					}
					if (feature.isMany()) {
						Object f = target.eGet(feature);
						if (f instanceof List<?>) {
							List<Object> l = (List<Object>) f;
							
							if (IdentifiableUtil.isIdentifiable(droppedCopy)) {
								final Set<String> shortNames = new HashSet<String>();
								for (Object object : l) {
									if (IdentifiableUtil.isIdentifiable(object)) {
										shortNames.add(IdentifiableUtil.getShortName(object));
									}
								}
								
								IdentifiableUtil.setShortName(droppedCopy, 
										Utils.getValidShortName(IdentifiableUtil.getShortName(droppedCopy), shortNames));								
							}
													
							result = l.add(droppedCopy);												
						}
					}
					else {
						target.eSet(feature, droppedCopy);
						result = true;
					}
					if (result) {
						break;
					}
				}
			}			
		}
		if (result) {
			return droppedCopy;
		}
		return null;
	}
	/**
	 * Do a move of a clipboard element into the first matching feature of the target
	 * @param dropped clipboard element
	 * @param target object receiving the element
	 * @return the moved element, or null if it could not be added
	 */
	public EObject performDropMove(EObject dropped, EObject target) {
		// Uses the same feature scan as performDropCopy, but adds the original object instead of a
		// copy and does not adjust its short name; EMF takes an object out of its old container
		// when it is added to a containment feature. Returns null when no feature accepted it.
		boolean result = false;
		
		for (EStructuralFeature feature : target.eClass().getEAllStructuralFeatures()) {
			if (!feature.getEType().isInstance(dropped)) {
				continue;
			}
			if (feature.getName().equals("containedExtensions")) {
				continue;
			}
			if (feature.isMany()) {					
				Object targetList = target.eGet(feature);
				
				if (targetList instanceof List<?>) {
					List<Object> list = (List<Object>) targetList;	
					result = list.add(dropped);
				}					
			} else {
				target.eSet(feature, dropped);
				result = true;
			}	
			
			if (result) {
				break;
			}
		}
		
		if (result) {
			return dropped;
		}
		
		return null;
	}
	/**
	 * Add the similar element to this diagram
	 * @param element clipboard element
	 * @param eObject compozition element
	 * @param newPos positon of clipboard element
	 */
	protected void addElementToDiagram(ABElement<?> element, EObject eObject, float[] newPos) {
		// The dropped clipboard element itself is bound to the new model object and repositioned,
		// and its admin entry is queued to be created at the next synchronisation.
		element.setModel(eObject);			
		
		Utils.setPosition(element, newPos);
		
		addElementToAdd(element);	
	}
	
	public void setPasteFailedMessage(final String message) {
		this.pasteFailedMessage	= message;
	}

	public String getPasteFailedMessage() {
		return this.pasteFailedMessage;
	}

	/**
	 * Returns null for every adapter type.
	 */
	public Object getAdapter(Class adapter)
	{
		return null;
	}
	
	/**
	 * Whether the object or one of its parents is marked as locked
	 * 
	 * @param object
	 * @return
	 */
	public boolean isLocked(EObject object) {
		// Climbs to the nearest GIdentifiable container; with none, the object counts as unlocked.
		// That object's own mark decides, and any of the four kinds is final.
		while (object != null && !(object instanceof GIdentifiable)) {
			object = object.eContainer();
		}
		if (object == null) {
			return false;
		}
		
		LockKind k = getKind((GIdentifiable)object);
		if (k != null) {
			switch (k) {
			case LOCKED:
			case LOCKED_WITH_CHILDREN:
				return true;
			case UNLOCKED:
			case UNLOCKED_WITH_CHILDREN:
				return false;
			}
		}
		// If the object itself is unmarked, only the _WITH_CHILDREN kinds on ancestors decide, and
		// the nearest one wins. For example, a parent marked LOCKED_WITH_CHILDREN locks an
		// unmarked child, while a parent marked plain LOCKED is passed over and the search
		// continues upward.
		for (EObject p = object.eContainer(); p != null; p = p.eContainer()) {
			if (p instanceof GIdentifiable) {
				k = getKind((GIdentifiable)p);
				if (k != null) {
					switch (k) {
					case LOCKED_WITH_CHILDREN:
						return true;
					case UNLOCKED_WITH_CHILDREN:
						return false;
					}
				}						
			}			
		}
				
		return false;
	}
	
	/**
	 * Reads the value stored under LOCK_EXTENSION_KEY in the object's extensions, and its string
	 * form must exactly match a LockKind constant name. A missing value, an unknown name or any
	 * exception gives null, which isLocked treats as no mark.
	 */
	protected LockKind getKind(GIdentifiable object) {
		if (object == null) {
			return null;
		}
		try {
			Object val = object.gGetExtensions().get(LOCK_EXTENSION_KEY);
			if (val == null) {
				return null;
			}
			
			LockKind k = LockKind.valueOf(val.toString());
			return k;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * LOCKED and UNLOCKED apply only to the marked object; the _WITH_CHILDREN kinds also decide
	 * for unmarked descendants.
	 */
	public static enum LockKind {
		LOCKED, UNLOCKED, LOCKED_WITH_CHILDREN, UNLOCKED_WITH_CHILDREN;
	}
	
	/**
	 * Extension key whose value getKind parses as a LockKind name.
	 */
	public static final String LOCK_EXTENSION_KEY = "AB::LOCK";

}
