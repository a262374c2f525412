package com.calveria.autosar.diagram.emf.copypaste;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.dnd.Clipboard;

/**
 * Copies the selected diagram elements and their related elements to the
 * clipboard.
 * 
 */
public class CopyAction extends AbstractCopyCutAction
{

	/**
	 * String identifying this
	 */
	public static final String ID = "com.calveria.autosar.diagram.emf.Copy";

	/**
	 * Constructs a <code>CopyAction</code> using the specified clipboard.
	 * 
	 * @param clip The clipboard
	 */
	public CopyAction(Clipboard clip)
	{
		super("Copy");

		Assert.isNotNull(clip);
		this.clipboard = clip;
		cut = false;
		setToolTipText("Copy to clipboard");
		setId(ID);
	}
}
