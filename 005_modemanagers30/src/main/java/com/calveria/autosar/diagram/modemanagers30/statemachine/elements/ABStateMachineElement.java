/*
 * Base for state machine diagram elements that pair a diagram element of type S with a state
 * machine entity of type T, held in model, and describe themselves by that entity's internal id.
 */
package com.calveria.autosar.diagram.modemanagers30.statemachine.elements;

import autosarStateMachine3x.ABStateMachineEntity;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.emf.diagram.SElement;

import java.util.Collections;
import java.util.List;

/**
 * Abstract implementation of the state machine diagram elements
 * 
  */
public abstract class ABStateMachineElement<S extends SElement,T extends ABStateMachineEntity> extends ABElement<S> {
	T model;

	/**
	 * Returns a one-item list holding model's internal id, even when that id is null.
	 */
	public List<String> getModelDescription() {
		String modelDescription = model.getInternalId();
		if (modelDescription==null) System.out.println("null internalId");
		return Collections.singletonList(modelDescription);
	}

}
