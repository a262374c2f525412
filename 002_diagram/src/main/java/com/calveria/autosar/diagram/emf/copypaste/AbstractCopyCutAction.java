/*
 * Fills the clipboard for copy and cut in diagrams. updateSelection records the selection and
 * enables the action only for copyable elements that share a parent type. run clones each selected
 * element and merges the related objects found for it by owner. It wraps each distinct related
 * element, and each element with no relations, in a TransferedData that stores its offset from the
 * last selected element. The list goes to both the local selection transfer and the SWT clipboard,
 * so updateSelection must run before run, and a subclass must assign clipboard.
 */
package com.calveria.autosar.diagram.emf.copypaste;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.actions.BaseSelectionListenerAction;

public abstract class AbstractCopyCutAction extends BaseSelectionListenerAction
{

	/**
	 * Never assigned in this class; it must be set before run writes to it.
	 */
	protected Clipboard clipboard;
	/**
	 * run iterates this without checking it, relying on updateSelection having accepted it.
	 */
	protected IStructuredSelection currentSelection;
	/**
	 * The diagram that the edit part belongs to.
	 */
	protected ABDiagram diagram = null;
	/**
	 * Operation mode.
	 */
	protected boolean cut = false;

	/**
	 * The diagram editor
	 */
	protected ABDiagramEditor editor = null;

	/**
	 * Constructs a <code>AbstractCopyCutAction</code> with the given text.
	 * 
	 * @param text the action's text
	 */
	protected AbstractCopyCutAction(String text)
	{
		super(text);
	}

	/**
	 * Sets the diagram.
	 * 
	 * @param diagram The diagram to set
	 */
	public void setDiagram(ABDiagram diagram)
	{
		this.diagram = diagram;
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
	 * Get the diagram editor
	 * 
	 * @return
	 */
	public ABDiagramEditor getDiagramEditor()
	{
		return editor;
	}

	public void run()
	{
		LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
		IStructuredSelection clipboardObjects = null;
		List<RelatedObject> initial_relatedObjects = new ArrayList<RelatedObject>();
		List<ABElement<?>> noRelatedList = new ArrayList<ABElement<?>>();

		ABElement<?> mainObject = null;

		// Get the list of related objects
		for (Iterator<?> i = currentSelection.iterator(); i.hasNext();)
		{
			Object next = i.next();
			if (next instanceof ABElement<?>)
			{
				// After the loop this holds the last ABElement in selection order, and its points
				// are the origin for every offset.
				mainObject = (ABElement<?>) next;
				// The clone, not the selected element, is searched for relations and kept in
				// noRelatedList.
				ABElement<?> eo = ((ABElement<?>) next).clone();
				List<RelatedObject> relates = eo.searchRelatedElements();
				if (relates.size() > 0)
				{
					for (int j = 0; j < relates.size(); j++)
					{
						// Entries with the same owner object are merged into one RelatedObject.
						addNewRelatedObject(initial_relatedObjects, relates.get(j));
					}
				}
				else
				{
					noRelatedList.add(eo);
				}
			}
		}

		// verify if some element appears many times
		float[] mainPos = mainObject.getPoints();
		List<TransferedData> datas = new ArrayList<TransferedData>();
		for (RelatedObject rel : initial_relatedObjects)
		{
			// A RelatedObject is attached to the first new TransferedData created for it. Entries
			// that already exist still receive it through findInList.
			boolean once = false;
			for (int f = 0; f < rel.getRelatedObjects().size(); f++)
			{
				// Related elements are deduplicated across owners by equals on the main data.
				int index = findInList((ABElement<?>) rel.getRelatedObjects().get(f), datas);
				if (index != -1)
				{
					TransferedData data = datas.get(index);
					data.addRelatedObject(rel);
				}
				else
				{
					TransferedData data = new TransferedData();
					data.setCut(cut);
					data.setMainData((ABElement<?>) rel.getRelatedObjects().get(f));
					float[] points = ((ABElement<?>) rel.getRelatedObjects().get(f)).getPoints();
					// The offset is relative to the main object. Points (120, 80) with main (100,
					// 50) give (20, 30).
					data.setOffset(new float[] { points[0] - mainPos[0], points[1] - mainPos[1] });
					if (!once)
					{
						data.addRelatedObject(rel);
						once = true;
					}
					datas.add(data);
				}
			}
		}

		for (ABElement<?> eo : noRelatedList)
		{
			TransferedData data = new TransferedData();
			data.setCut(cut);
			data.setMainData(eo);
			float[] points = eo.getPoints();
			data.setOffset(new float[] { points[0] - mainPos[0], points[1] - mainPos[1] });
			datas.add(data);
		}

		clipboardObjects = new StructuredSelection(datas);

		// The same selection is also set on the local transfer, so in-process drops can read it
		// without going through the clipboard.
		transfer.setSelection(clipboardObjects);
		Transfer[] transferTypes = new Transfer[] { transfer };
		clipboard.setContents(new Object[] { clipboardObjects }, transferTypes);
	}

	/**
	 * Linear search by equals on getMainData, returning the first matching index or -1.
	 */
	protected int findInList(ABElement<?> ao, List<TransferedData> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			TransferedData data = list.get(i);
			if (data.getMainData().equals(ao)) return i;
		}
		return -1;
	}

	/**
	 * Returns true only for a non-empty selection where every item is a copyable ABElement and
	 * Utils accepts all of them as having the same parent type for the diagram.
	 */
	public boolean updateSelection(IStructuredSelection selection)
	{
		// The selection is stored before any check, so it is kept even when the action ends up
		// disabled.
		currentSelection = selection;
		if (selection.isEmpty()) return false;
		for (Iterator<?> it = selection.iterator(); it.hasNext();)
		{
			Object next = it.next();
			if (next instanceof ABElement<?>)
			{
				if (!((ABElement<?>) next).canBeCopied()) return false;
			}
			else
				return false;
		}
		// The loop above has already confirmed that every item is an ABElement.
		List<ABElement<?>> copies = selection.toList();
		return Utils.isSameParentTypeForAllSelectedElements(diagram, copies);
	}

	private void addNewRelatedObject(List<RelatedObject> list, RelatedObject ro)
	{
		for (int i = 0; i < list.size(); i++)
		{
			// Owners are matched by equals. The first match takes in all of the new entry's
			// related elements.
			if (list.get(i).getObject().equals(ro.getObject()))
			{
				list.get(i).addAll(ro.getRelatedObjects());
				return;
			}
		}

		// When there is no match, the given instance itself is stored, so later merges change its
		// own related list.
		list.add(ro);
	}

}
