package com.calveria.autosar.diagram.emf.diagram.util;

import com.calveria.autosar.diagram.emf.diagram.DiagramPackage;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SMultiPort;
import com.calveria.autosar.diagram.emf.diagram.SNote;
import com.calveria.autosar.diagram.emf.diagram.SPort;
import com.calveria.autosar.diagram.emf.diagram.SProperty;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.calveria.autosar.diagram.emf.diagram.DiagramPackage
 * @generated
 */
public class DiagramAdapterFactory extends AdapterFactoryImpl
{
	/**
	 * The cached model package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static DiagramPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DiagramAdapterFactory()
	{
		if (modelPackage == null)
		{
			modelPackage = DiagramPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc -->
	 * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
	@Override
	public boolean isFactoryForType(Object object)
	{
		if (object == modelPackage)
		{
			return true;
		}
		if (object instanceof EObject)
		{
			return ((EObject)object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected DiagramSwitch<Adapter> modelSwitch =
		new DiagramSwitch<Adapter>()
		{
			@Override
			public Adapter caseSDiagram(SDiagram object)
			{
				return createSDiagramAdapter();
			}
			@Override
			public Adapter caseSElement(SElement object)
			{
				return createSElementAdapter();
			}
			@Override
			public Adapter caseSProperty(SProperty object)
			{
				return createSPropertyAdapter();
			}
			@Override
			public Adapter caseSPort(SPort object)
			{
				return createSPortAdapter();
			}
			@Override
			public Adapter caseSNote(SNote object)
			{
				return createSNoteAdapter();
			}
			@Override
			public Adapter caseSConnector(SConnector object)
			{
				return createSConnectorAdapter();
			}
			@Override
			public Adapter caseSMultiPort(SMultiPort object)
			{
				return createSMultiPortAdapter();
			}
			@Override
			public Adapter defaultCase(EObject object)
			{
				return createEObjectAdapter();
			}
		};

	/**
	 * Creates an adapter for the <code>target</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param target the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	@Override
	public Adapter createAdapter(Notifier target)
	{
		return modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.calveria.autosar.diagram.emf.diagram.SDiagram <em>SDiagram</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.calveria.autosar.diagram.emf.diagram.SDiagram
	 * @generated
	 */
	public Adapter createSDiagramAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.calveria.autosar.diagram.emf.diagram.SElement <em>SElement</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.calveria.autosar.diagram.emf.diagram.SElement
	 * @generated
	 */
	public Adapter createSElementAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.calveria.autosar.diagram.emf.diagram.SProperty <em>SProperty</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.calveria.autosar.diagram.emf.diagram.SProperty
	 * @generated
	 */
	public Adapter createSPropertyAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.calveria.autosar.diagram.emf.diagram.SPort <em>SPort</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.calveria.autosar.diagram.emf.diagram.SPort
	 * @generated
	 */
	public Adapter createSPortAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.calveria.autosar.diagram.emf.diagram.SNote <em>SNote</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.calveria.autosar.diagram.emf.diagram.SNote
	 * @generated
	 */
	public Adapter createSNoteAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.calveria.autosar.diagram.emf.diagram.SConnector <em>SConnector</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.calveria.autosar.diagram.emf.diagram.SConnector
	 * @generated
	 */
	public Adapter createSConnectorAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.calveria.autosar.diagram.emf.diagram.SMultiPort <em>SMulti Port</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.calveria.autosar.diagram.emf.diagram.SMultiPort
	 * @generated
	 */
	public Adapter createSMultiPortAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @generated
	 */
	public Adapter createEObjectAdapter()
	{
		return null;
	}

}
