package com.calveria.autosar.diagram.emf.diagram;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Connector</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSConnector()
 * @model
 * @generated
 */
public interface SConnector extends SElement
{
} // SConnector
