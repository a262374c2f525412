/*
 * Stand-in for Artop's AUTOSAR 3.x implementation classes of the internal behaviour packages: the same tiny classes as
 * in Autosar3xFactoryImpl, kept in a package named like Artop's, as callers tell behaviour objects by their package name.
 */
package autosar3x.swcomponent.swcinternalbehavior.impl;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReadAccess;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReceivePoint;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataSendPoint;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataWriteAccess;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.instanceref.DataReadAccessDataElement;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.instanceref.DataReceivePointDataElement;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.instanceref.DataSendPointDataElement;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.instanceref.DataWriteAccessDataElement;
import autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.AsynchronousServerCallReturnsEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataReceiveErrorEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataReceivedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataSendCompletedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchedAckEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.OperationInvokedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.TimingEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.instanceref.DataReceiveErrorEventData;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.instanceref.DataReceivedEventData;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.instanceref.ModeSwitchEventMode;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.instanceref.OperationInvokedEventOperation;
import autosar3x.swcomponent.swcinternalbehavior.servercall.AsynchronousServerCallPoint;
import autosar3x.swcomponent.swcinternalbehavior.servercall.SynchronousServerCallPoint;
import autosar3x.swcomponent.swcinternalbehavior.servercall.instanceref.ServerCallPointOperation;

/**
 * Every class here has an empty body on top of EMF's DynamicEObjectImpl, so calls to the interface
 * getters and setters run the interfaces' default methods, which pass through the get and set
 * helpers. Artop's generated implementation classes instead keep each feature in a field and
 * implement those methods themselves.
 */
public final class SwcInternalBehaviorImpl {

	private SwcInternalBehaviorImpl() {
	}

	public static class InternalBehaviorImpl extends DynamicEObjectImpl implements InternalBehavior {
	}

	public static class RunnableEntityImpl extends DynamicEObjectImpl implements RunnableEntity {
	}

	public static class DataReadAccessImpl extends DynamicEObjectImpl implements DataReadAccess {
	}

	public static class DataReceivePointImpl extends DynamicEObjectImpl implements DataReceivePoint {
	}

	public static class DataSendPointImpl extends DynamicEObjectImpl implements DataSendPoint {
	}

	public static class DataWriteAccessImpl extends DynamicEObjectImpl implements DataWriteAccess {
	}

	public static class DataReadAccessDataElementImpl extends DynamicEObjectImpl implements DataReadAccessDataElement {
	}

	public static class DataReceivePointDataElementImpl extends DynamicEObjectImpl implements DataReceivePointDataElement {
	}

	public static class DataSendPointDataElementImpl extends DynamicEObjectImpl implements DataSendPointDataElement {
	}

	public static class DataWriteAccessDataElementImpl extends DynamicEObjectImpl implements DataWriteAccessDataElement {
	}

	public static class InterRunnableVariableImpl extends DynamicEObjectImpl implements InterRunnableVariable {
	}

	public static class AsynchronousServerCallReturnsEventImpl extends DynamicEObjectImpl implements AsynchronousServerCallReturnsEvent {
	}

	public static class DataReceiveErrorEventImpl extends DynamicEObjectImpl implements DataReceiveErrorEvent {
	}

	public static class DataReceivedEventImpl extends DynamicEObjectImpl implements DataReceivedEvent {
	}

	public static class DataSendCompletedEventImpl extends DynamicEObjectImpl implements DataSendCompletedEvent {
	}

	public static class ModeSwitchEventImpl extends DynamicEObjectImpl implements ModeSwitchEvent {
	}

	public static class ModeSwitchedAckEventImpl extends DynamicEObjectImpl implements ModeSwitchedAckEvent {
	}

	public static class OperationInvokedEventImpl extends DynamicEObjectImpl implements OperationInvokedEvent {
	}

	public static class TimingEventImpl extends DynamicEObjectImpl implements TimingEvent {
	}

	public static class DataReceiveErrorEventDataImpl extends DynamicEObjectImpl implements DataReceiveErrorEventData {
	}

	public static class DataReceivedEventDataImpl extends DynamicEObjectImpl implements DataReceivedEventData {
	}

	public static class ModeSwitchEventModeImpl extends DynamicEObjectImpl implements ModeSwitchEventMode {
	}

	public static class OperationInvokedEventOperationImpl extends DynamicEObjectImpl implements OperationInvokedEventOperation {
	}

	public static class AsynchronousServerCallPointImpl extends DynamicEObjectImpl implements AsynchronousServerCallPoint {
	}

	public static class SynchronousServerCallPointImpl extends DynamicEObjectImpl implements SynchronousServerCallPoint {
	}

	public static class ServerCallPointOperationImpl extends DynamicEObjectImpl implements ServerCallPointOperation {
	}
}
