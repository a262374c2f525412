/*
 * Pastes the clipboard's transferred diagram data into a selected element, or into the diagram
 * when nothing is selected. updateSelection picks the target, rootElement, and enables the action
 * only when the clipboard holds a non-empty StructuredSelection whose items suit that target's
 * model type. run drops each item around the centre of the visible area and asks the user which
 * direct related objects to bring along. Related objects of other types are dropped without
 * asking, and after a cut the clipboard is emptied. setDiagramEditor must be called before
 * updateSelection or run, since both read the editor.
 */
package com.calveria.autosar.diagram.emf.copypaste;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.BaseSelectionListenerAction;

/**
 * This paste action is enabled when the clipboard contains the data of the
 * elements that were selected in a previous <i>CopyAction</i> or
 * <i>CutAction</i>.
 * 
 */
public class PasteAction extends BaseSelectionListenerAction
{

	/**
	 * String identifying this
	 */
	public static final String ID = "com.calveria.autosar.diagram.emf.copypaste.PasteAction";
	/**
	 * The current Shell.
	 */
	protected Shell shell;
	/**
	 * The clipboard.
	 */
	protected Clipboard clipboard;

	/**
	 * The selected DiagramEditor
	 */
	protected ABDiagramEditor editor = null;

	/**
	 * The element the clipboard content is pasted into
	 */
	protected CopyPasteInterface rootElement = null;

	/**
	 * Constructs a <code>PasteAction</code> using the specified shell and
	 * clipboard.
	 * 
	 * @param shell The workbench shell for this action
	 * @param clip The clipboard
	 */
	public PasteAction(Shell shell, Clipboard clip)
	{
		super("Paste");
		Assert.isNotNull(shell);
		Assert.isNotNull(clip);
		this.clipboard = clip;
		this.shell = shell;
		setToolTipText("Paste clipboard content");
		setId(ID);
	}

	/**
	 * Set the diagram editor
	 * 
	 * @param editor
	 */
	public void setDiagramEditor(ABDiagramEditor editor)
	{
		this.editor = editor;
	}

	/**
	 * Works on the rootElement chosen by the last updateSelection; when that call left it null,
	 * nothing happens.
	 */
	public void run()
	{
		if (rootElement != null)
		{
			float[] visibles = editor.getDiagramController().getVisibleAreaBounds();

			// Takes the midpoint of the two corners of the visible bounds; for example, bounds {0,
			// 0, 800, 600} give the centre {400, 300}.
			float[] ctr = { (visibles[0] + visibles[2]) / 2, (visibles[1] + visibles[3]) / 2 };

			Object contentsObjects = clipboard.getContents(LocalSelectionTransfer.getTransfer());
			if (contentsObjects instanceof StructuredSelection)
			{
				StructuredSelection selection = (StructuredSelection) contentsObjects;
				List<TransferedData> l = selection.toList();
				List<RelatedObject> relates = new ArrayList<RelatedObject>();
				List<RelatedObject> invisibles = new ArrayList<RelatedObject>();
				// The cut flag of the first item is applied to every item in this paste.
				boolean paste = l.get(0).isCut();
				for (TransferedData do0 : l)
				{
					// Each item's offset keeps the copied elements' relative layout: an offset of
					// {-50, 20} around the centre {400, 300} places the item at {350, 320}.
					float[] newCtr = new float[] { ctr[0] + do0.getOffset()[0], ctr[1] + do0.getOffset()[1] };
					// A failed drop aborts the whole paste with the diagram's message, and items
					// dropped earlier in the loop stay in place.
					if (!rootElement.performDrop(do0.getMainData(), paste, editor, newCtr)) throw new RuntimeException(editor.getABDiagram()
							.getPasteFailedMessage());
					for (RelatedObject ro : do0.getRelatedObjects())
					{
						// Direct related objects are offered to the user only when the main data
						// asks for them; all other types are collected for dropping without a
						// prompt.
						if (ro.getType() == RelatedObject.DIRECT)
						{
							if (do0.getMainData().needToDropRelatedObject(ro))
							{
								relates.add(ro);
							}
						}
						else
							invisibles.add(ro);
					}
				}
				if (relates.size() > 0)
				{
					String title = "Would you like to copy these related elements too?";

					RelatedObjectListController controller = new RelatedObjectListController("Direct related elements", relates, editor);

					NeighborhoodCopyDialog dlg = new NeighborhoodCopyDialog(title, controller);

					// Cancel discards only the direct related objects, because the other related
					// objects are added back just below.
					if (dlg.open() == Window.CANCEL) relates = new ArrayList<RelatedObject>();
					else relates = dlg.getSelectedElements();
				}

				relates.addAll(invisibles);

				for (RelatedObject ro : relates)
				{
					// The first object in the related object's list is the element that performs
					// the drop of its related elements.
					ABElement<?> elem = (ABElement<?>) ro.getRelatedObjects().get(0);
					elem.dropRelatedElements(ro, paste, editor);
				}

				// After a cut the clipboard is left with an empty selection, so updateSelection
				// then rejects it and the same content cannot be pasted twice.
				if (paste)
				{
					LocalSelectionTransfer.getTransfer().setSelection(null);
					clipboard.setContents(new Object[] { new StructuredSelection() }, new Transfer[] { LocalSelectionTransfer.getTransfer() });
				}
			}
		}
	}

	/**
	 * Enables the action when the clipboard holds elements that can be pasted
	 * into the selected element or the diagram.
	 */
	public boolean updateSelection(IStructuredSelection selection)
	{
		// Cleared first so that any rejected selection leaves run with nothing to do.
		rootElement = null;
		if (selection instanceof TreeSelection) return false;
		if (selection instanceof StructuredSelection)
		{
			StructuredSelection structuredSelections = (StructuredSelection) selection;
			if (structuredSelections.size() > 1) return false;
			ABDiagram diagram = editor.getABDiagram();
			// An empty selection makes the diagram itself the paste target.
			if (selection.isEmpty())
			{
				rootElement = diagram;
			}
			else
			{
				if (structuredSelections.getFirstElement() instanceof ABElement<?>)
				{
					rootElement = (ABElement<?>) structuredSelections.getFirstElement();
				}
				else return false;
				Object element = rootElement.getModel();
				if (element instanceof String) return false;
			}
			Object contents = clipboard.getContents(LocalSelectionTransfer.getTransfer());
			if (contents == null)
			{
				return false;
			}
			if (contents instanceof StructuredSelection)
			{
				StructuredSelection ss = (StructuredSelection) contents;
				if (ss.size() == 0)
				{
					return false;
				}
				List<TransferedData> l = ss.toList();
				// The parent-type check runs over all items, so only the first item's parent type
				// has to be compared with the target below.
				boolean sameKind = Utils.isSameParentTypeForAllSelectedElements(diagram, l);
				if (!sameKind) { return false; }

				Class<?> rootElementType = rootElement.getModel().getClass();
				Class<?> firstType = l.get(0).getMainData().getParentModelType();
				// Items without a parent model type are treated as belonging directly to the
				// diagram's model.
				if (firstType == null) firstType = diagram.getModel().getClass();
				return Utils.compare2Classes(firstType, rootElementType);
			}
		}
		else
		{
			return false;
		}

		return false;
	}

}
