/*
 * A PortElement shown as one slot of an open MultiPortElement: it ignores its own drags, so its
 * position follows the multiport, and it still offers handles around its rectangle.
 */
package com.calveria.autosar.diagram.composition30.elements;

import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;

import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Handle;

import java.util.List;

public class SubPortElement extends PortElement{

	public SubPortElement(ComponentElement parentElement, PortPrototype model,ComponentPrototype model2) {
		super(parentElement, model,model2);
	}

	@Override
	public void move(Handle handle, float[] newPoint, int step, EditingContext context) {
		
	}

	@Override
	public List<Handle> getHandles(EditingContext context) {
		return ABSimpleHandle.createRectangleHandles(this, getRectangle(), true,false);
	}
	
	
}
