/*
 * A port element that cannot be moved on its own, because move ignores every request; its handles
 * come from the shared rectangle-handle helper.
 */
package com.calveria.autosar.diagram.composition21.elements;

import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.composition.ComponentPrototype;

import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Handle;

import java.util.List;

public class SubPortElement extends PortElement {
	public SubPortElement(final ComponentElement pParentElement, final PortPrototype model,
			final ComponentPrototype model2) {
		super(pParentElement, model, model2);
	}

	@Override
	public void move(Handle hdl, float[] newPoint, int keyCode, EditingContext ec) {
		// Returns at once, so handle drags and key moves leave this port's position unchanged.
		return; // disable simple port moving
	}

	/**
	 * Handles are rebuilt from getRectangle on every call, so they follow the port's current
	 * bounds.
	 */
	public List<Handle> getHandles(EditingContext Ec) {
		return ABSimpleHandle.createRectangleHandles(this, getRectangle(), true, false);

	}
}
