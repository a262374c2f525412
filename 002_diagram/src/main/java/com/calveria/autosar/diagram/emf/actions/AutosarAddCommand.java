/*
 * Adds one or more values to a feature of an EMF owner object, passing each constructor straight
 * to the shared add command it extends. The static create method checks the input and picks the
 * feature to use. When no feature is given, it asks AbstractDialogTreeItem for a non-ambiguous
 * feature of the owner that fits the collection.
 */
package com.calveria.autosar.diagram.emf.actions;

import com.calveria.ab.common.ui.treeitems.AbstractDialogTreeItem;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Override <i>AutosarAddCommand</i> to set the default containment feature
 * depending on the selected object type
 * 
 */
public class AutosarAddCommand extends com.calveria.ab.common.ui.treeitems.AutosarAddCommand
{

	public AutosarAddCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Collection<?> collection, int index)
	{
		super(domain, owner, feature, collection, index);
	}

	public AutosarAddCommand(EditingDomain domain, EList<?> list, Collection<?> collection)
	{
		super(domain, list, collection);
	}

	public AutosarAddCommand(EditingDomain domain, EObject ownerVal, EStructuralFeature featureVal, Object valueVal)
	{
		// This single-value form passes -1 as the index, so no position is given.
		super(domain, ownerVal, featureVal, valueVal, -1);
	}

	public AutosarAddCommand(EditingDomain domain, EObject ownerVal, EStructuralFeature featureVal, Object valueVal, Integer index)
	{
		super(domain, ownerVal, featureVal, valueVal, index);
	}

	public static Command create(EditingDomain domain, Object owner, Object feature, Collection<?> collection, int index)
	{

		// A null or empty collection gives UnexecutableCommand at once, before the feature or
		// owner is looked at.
		if (collection == null || collection.isEmpty()) return UnexecutableCommand.INSTANCE;
		EStructuralFeature theFeature = (EStructuralFeature) feature;
		if (theFeature == null)
		{
			// The owner must be an EObject here, or the cast throws.
			theFeature = AbstractDialogTreeItem.getNonAmbiguousFeature((EObject) owner, collection);
		}
		if (theFeature != null)
		{
			return new AutosarAddCommand(domain, (EObject) owner, theFeature, collection, index);
		}
		// Returns null, not UnexecutableCommand, when no feature can be found, so callers must
		// check for null.
		return null;
	}

}
