package com.calveria.autosar.diagram.emf.diagram.impl;

import com.calveria.autosar.diagram.emf.diagram.DiagramPackage;
import com.calveria.autosar.diagram.emf.diagram.SMultiPort;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>SMultiPort</b></em>': a group of ports of one category, open or closed.
 * @generated
 */
public class SMultiPortImpl extends SElementImpl implements SMultiPort {
	protected static final String CATEGORY_EDEFAULT = null;

	protected String category = CATEGORY_EDEFAULT;

	protected static final boolean OPEN_EDEFAULT = false;

	protected boolean open = OPEN_EDEFAULT;

	protected SMultiPortImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DiagramPackage.Literals.SMULTI_PORT;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public void setCategory(String newCategory) {
		String oldCategory = category;
		category = newCategory;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DiagramPackage.SMULTI_PORT__CATEGORY, oldCategory, category));
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public void setOpen(boolean newOpen) {
		boolean oldOpen = open;
		open = newOpen;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DiagramPackage.SMULTI_PORT__OPEN, oldOpen, open));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DiagramPackage.SMULTI_PORT__CATEGORY:
				return getCategory();
			case DiagramPackage.SMULTI_PORT__OPEN:
				return isOpen();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DiagramPackage.SMULTI_PORT__CATEGORY:
				setCategory((String)newValue);
				return;
			case DiagramPackage.SMULTI_PORT__OPEN:
				setOpen((Boolean)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case DiagramPackage.SMULTI_PORT__CATEGORY:
				setCategory(CATEGORY_EDEFAULT);
				return;
			case DiagramPackage.SMULTI_PORT__OPEN:
				setOpen(OPEN_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DiagramPackage.SMULTI_PORT__CATEGORY:
				return CATEGORY_EDEFAULT == null ? category != null : !CATEGORY_EDEFAULT.equals(category);
			case DiagramPackage.SMULTI_PORT__OPEN:
				return open != OPEN_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (category: ");
		result.append(category);
		result.append(", open: ");
		result.append(open);
		result.append(')');
		return result.toString();
	}

} //SMultiPortImpl
