package com.calveria.autosar.diagram.emf.diagram;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Multi Port</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.calveria.autosar.diagram.emf.diagram.SMultiPort#getCategory <em>Category</em>}</li>
 *   <li>{@link com.calveria.autosar.diagram.emf.diagram.SMultiPort#isOpen <em>Open</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSMultiPort()
 * @model
 * @generated
 */
public interface SMultiPort extends SElement
{
  /**
   * Returns the value of the '<em><b>Category</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Category</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Category</em>' attribute.
   * @see #setCategory(String)
   * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSMultiPort_Category()
   * @model
   * @generated
   */
  String getCategory();

  /**
   * Sets the value of the '{@link com.calveria.autosar.diagram.emf.diagram.SMultiPort#getCategory <em>Category</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Category</em>' attribute.
   * @see #getCategory()
   * @generated
   */
  void setCategory(String value);

  /**
   * Returns the value of the '<em><b>Open</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Open</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Open</em>' attribute.
   * @see #setOpen(boolean)
   * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSMultiPort_Open()
   * @model
   * @generated
   */
  boolean isOpen();

  /**
   * Sets the value of the '{@link com.calveria.autosar.diagram.emf.diagram.SMultiPort#isOpen <em>Open</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Open</em>' attribute.
   * @see #isOpen()
   * @generated
   */
  void setOpen(boolean value);

} // SMultiPort
