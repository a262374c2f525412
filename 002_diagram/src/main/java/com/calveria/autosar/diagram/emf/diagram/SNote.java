package com.calveria.autosar.diagram.emf.diagram;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Note</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.calveria.autosar.diagram.emf.diagram.SNote#getText <em>Text</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSNote()
 * @model
 * @generated
 */
public interface SNote extends SElement
{
  /**
   * Returns the value of the '<em><b>Text</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Text</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Text</em>' attribute.
   * @see #setText(String)
   * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage#getSNote_Text()
   * @model
   * @generated
   */
  String getText();

  /**
   * Sets the value of the '{@link com.calveria.autosar.diagram.emf.diagram.SNote#getText <em>Text</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Text</em>' attribute.
   * @see #getText()
   * @generated
   */
  void setText(String value);

} // SNote
