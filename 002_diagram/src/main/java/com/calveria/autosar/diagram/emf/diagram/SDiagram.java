package com.calveria.autosar.diagram.emf.diagram;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Diagram</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.calveria.autosar.diagram.emf.diagram.SDiagram#getProperties <em>Properties</em>}</li>
 *   <li>{@link com.calveria.autosar.diagram.emf.diagram.SDiagram#getElements <em>Elements</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSDiagram()
 * @model
 * @generated
 */
public interface SDiagram extends EObject
{
  /**
   * Returns the value of the '<em><b>Properties</b></em>' containment reference list.
   * The list contents are of type {@link com.calveria.autosar.diagram.emf.diagram.SProperty}.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Properties</em>' containment reference list isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Properties</em>' containment reference list.
   * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSDiagram_Properties()
   * @model
   * @generated
   */
  EList<SProperty> getProperties();

  /**
   * Returns the value of the '<em><b>Elements</b></em>' containment reference list.
   * The list contents are of type {@link com.calveria.autosar.diagram.emf.diagram.SElement}.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Elements</em>' containment reference list isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Elements</em>' containment reference list.
   * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSDiagram_Elements()
   * @model
   * @generated
   */
  EList<SElement> getElements();

} // SDiagram
