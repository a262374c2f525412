package com.calveria.autosar.diagram.emf.copypaste;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.dnd.Clipboard;

/**
 * Cuts the selected diagram elements to the clipboard.
 * Processing of selection and related elements when cut is done in the
 * <i>AbstractCopyCutAction</i>
 * 
 */
public class CutAction extends AbstractCopyCutAction
{

	/**
	 * String identifying this
	 */
	public static final String ID = "com.calveria.autosar.diagram.emf.Cut";

	/**
	 * Constructs a <code>CutAction</code> using the specified clipboard.
	 * 
	 * @param clip The clipboard
	 */
	public CutAction(Clipboard clip)
	{
		super("Cut");
		Assert.isNotNull(clip);
		this.clipboard = clip;
		cut = true;
		setToolTipText("Cut to clipboard");
		setId(ID);
	}
}
