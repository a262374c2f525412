package com.calveria.autosar.diagram.emf.diagram;

import com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each operation of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.calveria.autosar.diagram.emf.diagram.DiagramFactory
 * @model kind="package"
 * @generated
 */
public interface DiagramPackage extends EPackage
{
  /**
   * The package name.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  String eNAME = "diagram";

  /**
   * The package namespace URI.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  String eNS_URI = "http://www.calveria.com/autosar/diagram/1.0";

  /**
   * The package namespace name.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  String eNS_PREFIX = "dg";

  /**
   * The singleton instance of the package.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  DiagramPackage eINSTANCE = DiagramPackageImpl.init();

  /**
   * The meta object id for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SDiagramImpl <em>Diagram</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.calveria.autosar.diagram.emf.diagram.impl.SDiagramImpl
   * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSDiagram()
   * @generated
   */
  int SDIAGRAM = 0;

  /**
   * The feature id for the '<em><b>Properties</b></em>' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SDIAGRAM__PROPERTIES = 0;

  /**
   * The feature id for the '<em><b>Elements</b></em>' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SDIAGRAM__ELEMENTS = 1;

  /**
   * The number of structural features of the '<em>Diagram</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SDIAGRAM_FEATURE_COUNT = 2;

  /**
   * The meta object id for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SElementImpl <em>Element</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.calveria.autosar.diagram.emf.diagram.impl.SElementImpl
   * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSElement()
   * @generated
   */
  int SELEMENT = 1;

  /**
   * The feature id for the '<em><b>Properties</b></em>' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SELEMENT__PROPERTIES = 0;

  /**
   * The feature id for the '<em><b>Models</b></em>' attribute list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SELEMENT__MODELS = 1;

  /**
   * The feature id for the '<em><b>Location</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SELEMENT__LOCATION = 2;

  /**
   * The feature id for the '<em><b>Visible</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SELEMENT__VISIBLE = 3;

  /**
   * The feature id for the '<em><b>Color</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SELEMENT__COLOR = 4;

  /**
   * The number of structural features of the '<em>Element</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SELEMENT_FEATURE_COUNT = 5;

  /**
   * The meta object id for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SPropertyImpl <em>Property</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.calveria.autosar.diagram.emf.diagram.impl.SPropertyImpl
   * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSProperty()
   * @generated
   */
  int SPROPERTY = 2;

  /**
   * The feature id for the '<em><b>Name</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SPROPERTY__NAME = 0;

  /**
   * The feature id for the '<em><b>Value</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SPROPERTY__VALUE = 1;

  /**
   * The number of structural features of the '<em>Property</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SPROPERTY_FEATURE_COUNT = 2;

  /**
   * The meta object id for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SPortImpl <em>Port</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.calveria.autosar.diagram.emf.diagram.impl.SPortImpl
   * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSPort()
   * @generated
   */
  int SPORT = 3;

  /**
   * The feature id for the '<em><b>Properties</b></em>' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SPORT__PROPERTIES = SELEMENT__PROPERTIES;

  /**
   * The feature id for the '<em><b>Models</b></em>' attribute list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SPORT__MODELS = SELEMENT__MODELS;

  /**
   * The feature id for the '<em><b>Location</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SPORT__LOCATION = SELEMENT__LOCATION;

  /**
   * The feature id for the '<em><b>Visible</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SPORT__VISIBLE = SELEMENT__VISIBLE;

  /**
   * The feature id for the '<em><b>Color</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SPORT__COLOR = SELEMENT__COLOR;

  /**
   * The number of structural features of the '<em>Port</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SPORT_FEATURE_COUNT = SELEMENT_FEATURE_COUNT + 0;

  /**
   * The meta object id for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SNoteImpl <em>Note</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.calveria.autosar.diagram.emf.diagram.impl.SNoteImpl
   * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSNote()
   * @generated
   */
  int SNOTE = 4;

  /**
   * The feature id for the '<em><b>Properties</b></em>' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SNOTE__PROPERTIES = SELEMENT__PROPERTIES;

  /**
   * The feature id for the '<em><b>Models</b></em>' attribute list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SNOTE__MODELS = SELEMENT__MODELS;

  /**
   * The feature id for the '<em><b>Location</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SNOTE__LOCATION = SELEMENT__LOCATION;

  /**
   * The feature id for the '<em><b>Visible</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SNOTE__VISIBLE = SELEMENT__VISIBLE;

  /**
   * The feature id for the '<em><b>Color</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SNOTE__COLOR = SELEMENT__COLOR;

  /**
   * The feature id for the '<em><b>Text</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SNOTE__TEXT = SELEMENT_FEATURE_COUNT + 0;

  /**
   * The number of structural features of the '<em>Note</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SNOTE_FEATURE_COUNT = SELEMENT_FEATURE_COUNT + 1;

  /**
   * The meta object id for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SConnectorImpl <em>Connector</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.calveria.autosar.diagram.emf.diagram.impl.SConnectorImpl
   * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSConnector()
   * @generated
   */
  int SCONNECTOR = 5;

  /**
   * The feature id for the '<em><b>Properties</b></em>' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SCONNECTOR__PROPERTIES = SELEMENT__PROPERTIES;

  /**
   * The feature id for the '<em><b>Models</b></em>' attribute list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SCONNECTOR__MODELS = SELEMENT__MODELS;

  /**
   * The feature id for the '<em><b>Location</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SCONNECTOR__LOCATION = SELEMENT__LOCATION;

  /**
   * The feature id for the '<em><b>Visible</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SCONNECTOR__VISIBLE = SELEMENT__VISIBLE;

  /**
   * The feature id for the '<em><b>Color</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SCONNECTOR__COLOR = SELEMENT__COLOR;

  /**
   * The number of structural features of the '<em>Connector</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SCONNECTOR_FEATURE_COUNT = SELEMENT_FEATURE_COUNT + 0;

  /**
   * The meta object id for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SMultiPortImpl <em>Multi Port</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.calveria.autosar.diagram.emf.diagram.impl.SMultiPortImpl
   * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSMultiPort()
   * @generated
   */
  int SMULTI_PORT = 6;

  /**
   * The feature id for the '<em><b>Properties</b></em>' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SMULTI_PORT__PROPERTIES = SELEMENT__PROPERTIES;

  /**
   * The feature id for the '<em><b>Models</b></em>' attribute list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SMULTI_PORT__MODELS = SELEMENT__MODELS;

  /**
   * The feature id for the '<em><b>Location</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SMULTI_PORT__LOCATION = SELEMENT__LOCATION;

  /**
   * The feature id for the '<em><b>Visible</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SMULTI_PORT__VISIBLE = SELEMENT__VISIBLE;

  /**
   * The feature id for the '<em><b>Color</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SMULTI_PORT__COLOR = SELEMENT__COLOR;

  /**
   * The feature id for the '<em><b>Category</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SMULTI_PORT__CATEGORY = SELEMENT_FEATURE_COUNT + 0;

  /**
   * The feature id for the '<em><b>Open</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SMULTI_PORT__OPEN = SELEMENT_FEATURE_COUNT + 1;

  /**
   * The number of structural features of the '<em>Multi Port</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SMULTI_PORT_FEATURE_COUNT = SELEMENT_FEATURE_COUNT + 2;

  /**
   * Returns the meta object for class '{@link com.calveria.autosar.diagram.emf.diagram.SDiagram <em>Diagram</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Diagram</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SDiagram
   * @generated
   */
  EClass getSDiagram();

  /**
   * Returns the meta object for the containment reference list '{@link com.calveria.autosar.diagram.emf.diagram.SDiagram#getProperties <em>Properties</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the containment reference list '<em>Properties</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SDiagram#getProperties()
   * @see #getSDiagram()
   * @generated
   */
  EReference getSDiagram_Properties();

  /**
   * Returns the meta object for the containment reference list '{@link com.calveria.autosar.diagram.emf.diagram.SDiagram#getElements <em>Elements</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the containment reference list '<em>Elements</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SDiagram#getElements()
   * @see #getSDiagram()
   * @generated
   */
  EReference getSDiagram_Elements();

  /**
   * Returns the meta object for class '{@link com.calveria.autosar.diagram.emf.diagram.SElement <em>Element</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Element</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SElement
   * @generated
   */
  EClass getSElement();

  /**
   * Returns the meta object for the containment reference list '{@link com.calveria.autosar.diagram.emf.diagram.SElement#getProperties <em>Properties</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the containment reference list '<em>Properties</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SElement#getProperties()
   * @see #getSElement()
   * @generated
   */
  EReference getSElement_Properties();

  /**
   * Returns the meta object for the attribute list '{@link com.calveria.autosar.diagram.emf.diagram.SElement#getModels <em>Models</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute list '<em>Models</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SElement#getModels()
   * @see #getSElement()
   * @generated
   */
  EAttribute getSElement_Models();

  /**
   * Returns the meta object for the attribute '{@link com.calveria.autosar.diagram.emf.diagram.SElement#getLocation <em>Location</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Location</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SElement#getLocation()
   * @see #getSElement()
   * @generated
   */
  EAttribute getSElement_Location();

  /**
   * Returns the meta object for the attribute '{@link com.calveria.autosar.diagram.emf.diagram.SElement#isVisible <em>Visible</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Visible</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SElement#isVisible()
   * @see #getSElement()
   * @generated
   */
  EAttribute getSElement_Visible();

  /**
   * Returns the meta object for the attribute '{@link com.calveria.autosar.diagram.emf.diagram.SElement#getColor <em>Color</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Color</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SElement#getColor()
   * @see #getSElement()
   * @generated
   */
  EAttribute getSElement_Color();

  /**
   * Returns the meta object for class '{@link com.calveria.autosar.diagram.emf.diagram.SProperty <em>Property</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Property</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SProperty
   * @generated
   */
  EClass getSProperty();

  /**
   * Returns the meta object for the attribute '{@link com.calveria.autosar.diagram.emf.diagram.SProperty#getName <em>Name</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Name</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SProperty#getName()
   * @see #getSProperty()
   * @generated
   */
  EAttribute getSProperty_Name();

  /**
   * Returns the meta object for the attribute '{@link com.calveria.autosar.diagram.emf.diagram.SProperty#getValue <em>Value</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Value</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SProperty#getValue()
   * @see #getSProperty()
   * @generated
   */
  EAttribute getSProperty_Value();

  /**
   * Returns the meta object for class '{@link com.calveria.autosar.diagram.emf.diagram.SPort <em>Port</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Port</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SPort
   * @generated
   */
  EClass getSPort();

  /**
   * Returns the meta object for class '{@link com.calveria.autosar.diagram.emf.diagram.SNote <em>Note</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Note</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SNote
   * @generated
   */
  EClass getSNote();

  /**
   * Returns the meta object for the attribute '{@link com.calveria.autosar.diagram.emf.diagram.SNote#getText <em>Text</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Text</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SNote#getText()
   * @see #getSNote()
   * @generated
   */
  EAttribute getSNote_Text();

  /**
   * Returns the meta object for class '{@link com.calveria.autosar.diagram.emf.diagram.SConnector <em>Connector</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Connector</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SConnector
   * @generated
   */
  EClass getSConnector();

  /**
   * Returns the meta object for class '{@link com.calveria.autosar.diagram.emf.diagram.SMultiPort <em>Multi Port</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Multi Port</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SMultiPort
   * @generated
   */
  EClass getSMultiPort();

  /**
   * Returns the meta object for the attribute '{@link com.calveria.autosar.diagram.emf.diagram.SMultiPort#getCategory <em>Category</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Category</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SMultiPort#getCategory()
   * @see #getSMultiPort()
   * @generated
   */
  EAttribute getSMultiPort_Category();

  /**
   * Returns the meta object for the attribute '{@link com.calveria.autosar.diagram.emf.diagram.SMultiPort#isOpen <em>Open</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Open</em>'.
   * @see com.calveria.autosar.diagram.emf.diagram.SMultiPort#isOpen()
   * @see #getSMultiPort()
   * @generated
   */
  EAttribute getSMultiPort_Open();

  /**
   * Returns the factory that creates the instances of the model.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the factory that creates the instances of the model.
   * @generated
   */
  DiagramFactory getDiagramFactory();

  /**
   * <!-- begin-user-doc -->
   * Defines literals for the meta objects that represent
   * <ul>
   *   <li>each class,</li>
   *   <li>each feature of each class,</li>
   *   <li>each operation of each class,</li>
   *   <li>each enum,</li>
   *   <li>and each data type</li>
   * </ul>
   * <!-- end-user-doc -->
   * @generated
   */
  interface Literals
  {
    /**
     * The meta object literal for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SDiagramImpl <em>Diagram</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.calveria.autosar.diagram.emf.diagram.impl.SDiagramImpl
     * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSDiagram()
     * @generated
     */
    EClass SDIAGRAM = eINSTANCE.getSDiagram();

    /**
     * The meta object literal for the '<em><b>Properties</b></em>' containment reference list feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EReference SDIAGRAM__PROPERTIES = eINSTANCE.getSDiagram_Properties();

    /**
     * The meta object literal for the '<em><b>Elements</b></em>' containment reference list feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EReference SDIAGRAM__ELEMENTS = eINSTANCE.getSDiagram_Elements();

    /**
     * The meta object literal for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SElementImpl <em>Element</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.calveria.autosar.diagram.emf.diagram.impl.SElementImpl
     * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSElement()
     * @generated
     */
    EClass SELEMENT = eINSTANCE.getSElement();

    /**
     * The meta object literal for the '<em><b>Properties</b></em>' containment reference list feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EReference SELEMENT__PROPERTIES = eINSTANCE.getSElement_Properties();

    /**
     * The meta object literal for the '<em><b>Models</b></em>' attribute list feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SELEMENT__MODELS = eINSTANCE.getSElement_Models();

    /**
     * The meta object literal for the '<em><b>Location</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SELEMENT__LOCATION = eINSTANCE.getSElement_Location();

    /**
     * The meta object literal for the '<em><b>Visible</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SELEMENT__VISIBLE = eINSTANCE.getSElement_Visible();

    /**
     * The meta object literal for the '<em><b>Color</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SELEMENT__COLOR = eINSTANCE.getSElement_Color();

    /**
     * The meta object literal for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SPropertyImpl <em>Property</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.calveria.autosar.diagram.emf.diagram.impl.SPropertyImpl
     * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSProperty()
     * @generated
     */
    EClass SPROPERTY = eINSTANCE.getSProperty();

    /**
     * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SPROPERTY__NAME = eINSTANCE.getSProperty_Name();

    /**
     * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SPROPERTY__VALUE = eINSTANCE.getSProperty_Value();

    /**
     * The meta object literal for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SPortImpl <em>Port</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.calveria.autosar.diagram.emf.diagram.impl.SPortImpl
     * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSPort()
     * @generated
     */
    EClass SPORT = eINSTANCE.getSPort();

    /**
     * The meta object literal for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SNoteImpl <em>Note</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.calveria.autosar.diagram.emf.diagram.impl.SNoteImpl
     * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSNote()
     * @generated
     */
    EClass SNOTE = eINSTANCE.getSNote();

    /**
     * The meta object literal for the '<em><b>Text</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SNOTE__TEXT = eINSTANCE.getSNote_Text();

    /**
     * The meta object literal for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SConnectorImpl <em>Connector</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.calveria.autosar.diagram.emf.diagram.impl.SConnectorImpl
     * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSConnector()
     * @generated
     */
    EClass SCONNECTOR = eINSTANCE.getSConnector();

    /**
     * The meta object literal for the '{@link com.calveria.autosar.diagram.emf.diagram.impl.SMultiPortImpl <em>Multi Port</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.calveria.autosar.diagram.emf.diagram.impl.SMultiPortImpl
     * @see com.calveria.autosar.diagram.emf.diagram.impl.DiagramPackageImpl#getSMultiPort()
     * @generated
     */
    EClass SMULTI_PORT = eINSTANCE.getSMultiPort();

    /**
     * The meta object literal for the '<em><b>Category</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SMULTI_PORT__CATEGORY = eINSTANCE.getSMultiPort_Category();

    /**
     * The meta object literal for the '<em><b>Open</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SMULTI_PORT__OPEN = eINSTANCE.getSMultiPort_Open();

  }

} //DiagramPackage
