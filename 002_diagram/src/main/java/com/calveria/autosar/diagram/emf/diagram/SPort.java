package com.calveria.autosar.diagram.emf.diagram;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Port</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSPort()
 * @model
 * @generated
 */
public interface SPort extends SElement
{
} // SPort
