package com.calveria.autosar.diagram.emf.diagram.impl;

import com.calveria.autosar.diagram.emf.diagram.DiagramPackage;
import com.calveria.autosar.diagram.emf.diagram.SConnector;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>SConnector</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class SConnectorImpl extends SElementImpl implements SConnector {
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected SConnectorImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return DiagramPackage.Literals.SCONNECTOR;
	}

} //SConnectorImpl
