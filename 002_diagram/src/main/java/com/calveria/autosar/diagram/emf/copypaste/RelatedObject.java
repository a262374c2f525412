/*
 * Pairs an owner object and an int type with a list of related diagram elements and an optional
 * offset.
 */
package com.calveria.autosar.diagram.emf.copypaste;

import com.calveria.autosar.diagram.commons.ABElement;

import java.util.ArrayList;
import java.util.List;

public class RelatedObject
{
	public static final int DIRECT = 1;
	public static final int INVISIBLE = 3;
	private Object main;
	private List<ABElement<?>> relates = new ArrayList<ABElement<?>>();
	/**
	 * The offset stays null until setOffset is called.
	 */
	private float[] offset = null;;

	private int type;

	public RelatedObject(Object main, int type, List<ABElement<?>> rel)
	{
		this.main = main;
		this.type = type;
		// The given list itself is kept, so addAll and addRelatedObject also change the caller's
		// list. A null list leaves relates null.
		this.relates = rel;
	}

	public RelatedObject(Object main, int type)
	{
		super();
		this.main = main;
		this.type = type;
	}

	public void setOffset(float[] offset)
	{
		this.offset = offset;
	}

	public float[] getOffset()
	{
		return offset;
	}

	public Object getObject()
	{
		return main;
	}

	public int getType()
	{
		return type;
	}

	public List<ABElement<?>> getRelatedObjects()
	{
		return relates;
	}

	public void addAll(List<ABElement<?>> list)
	{
		relates.addAll(list);
	}

	/**
	 * Add to the list relates a new {@link ABElement}
	 * 
	 * @param model
	 */
	public void addRelatedObject(ABElement<?> model)
	{
		relates.add(model);
	}

}
