package com.calveria.autosar.diagram.emf.diagram;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Element</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.calveria.autosar.diagram.emf.diagram.SElement#getProperties <em>Properties</em>}</li>
 *   <li>{@link com.calveria.autosar.diagram.emf.diagram.SElement#getModels <em>Models</em>}</li>
 *   <li>{@link com.calveria.autosar.diagram.emf.diagram.SElement#getLocation <em>Location</em>}</li>
 *   <li>{@link com.calveria.autosar.diagram.emf.diagram.SElement#isVisible <em>Visible</em>}</li>
 *   <li>{@link com.calveria.autosar.diagram.emf.diagram.SElement#getColor <em>Color</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSElement()
 * @model
 * @generated
 */
public interface SElement extends EObject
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
   * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSElement_Properties()
   * @model
   * @generated
   */
  EList<SProperty> getProperties();

  /**
   * Returns the value of the '<em><b>Models</b></em>' attribute list.
   * The list contents are of type {@link java.lang.String}.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Models</em>' attribute list isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Models</em>' attribute list.
   * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSElement_Models()
   * @model
   * @generated
   */
  EList<String> getModels();

  /**
   * Returns the value of the '<em><b>Location</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Location</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Location</em>' attribute.
   * @see #setLocation(String)
   * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSElement_Location()
   * @model
   * @generated
   */
  String getLocation();

  /**
   * Sets the value of the '{@link com.calveria.autosar.diagram.emf.diagram.SElement#getLocation <em>Location</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Location</em>' attribute.
   * @see #getLocation()
   * @generated
   */
  void setLocation(String value);

  /**
   * Returns the value of the '<em><b>Visible</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Visible</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Visible</em>' attribute.
   * @see #setVisible(boolean)
   * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSElement_Visible()
   * @model
   * @generated
   */
  boolean isVisible();

  /**
   * Sets the value of the '{@link com.calveria.autosar.diagram.emf.diagram.SElement#isVisible <em>Visible</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Visible</em>' attribute.
   * @see #isVisible()
   * @generated
   */
  void setVisible(boolean value);

  /**
   * Returns the value of the '<em><b>Color</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Color</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Color</em>' attribute.
   * @see #setColor(String)
   * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSElement_Color()
   * @model
   * @generated
   */
  String getColor();

  /**
   * Sets the value of the '{@link com.calveria.autosar.diagram.emf.diagram.SElement#getColor <em>Color</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Color</em>' attribute.
   * @see #getColor()
   * @generated
   */
  void setColor(String value);

} // SElement
