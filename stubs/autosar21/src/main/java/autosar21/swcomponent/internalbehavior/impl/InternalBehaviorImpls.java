/*
 * Stand-in for Artop's AUTOSAR 2.1 implementation classes of the internal behaviour packages: the same tiny classes as
 * in Autosar21Factory, kept in a package named like Artop's, as callers tell behaviour objects by their package name.
 */
package autosar21.swcomponent.internalbehavior.impl;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import autosar21.swcomponent.internalbehavior.InternalBehavior;
import autosar21.swcomponent.internalbehavior.RunnableEntity;
import autosar21.swcomponent.internalbehavior.dataelements.DataReadAccess;
import autosar21.swcomponent.internalbehavior.dataelements.DataReceivePoint;
import autosar21.swcomponent.internalbehavior.dataelements.DataSendPoint;
import autosar21.swcomponent.internalbehavior.dataelements.DataWriteAccess;
import autosar21.swcomponent.internalbehavior.dataelements.instanceref.DataReadAccessDataElement;
import autosar21.swcomponent.internalbehavior.dataelements.instanceref.DataReceivePointDataElement;
import autosar21.swcomponent.internalbehavior.dataelements.instanceref.DataSendPointDataElement;
import autosar21.swcomponent.internalbehavior.dataelements.instanceref.DataWriteAccessDataElement;
import autosar21.swcomponent.internalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar21.swcomponent.internalbehavior.rteevents.AsynchronousServerCallReturnsEvent;
import autosar21.swcomponent.internalbehavior.rteevents.DataReceiveErrorEvent;
import autosar21.swcomponent.internalbehavior.rteevents.DataReceivedEvent;
import autosar21.swcomponent.internalbehavior.rteevents.DataSendCompletedEvent;
import autosar21.swcomponent.internalbehavior.rteevents.ModeSwitchEvent;
import autosar21.swcomponent.internalbehavior.rteevents.ModeSwitchedAckEvent;
import autosar21.swcomponent.internalbehavior.rteevents.OperationInvokedEvent;
import autosar21.swcomponent.internalbehavior.rteevents.TimingEvent;
import autosar21.swcomponent.internalbehavior.rteevents.instanceref.DataReceiveErrorEventData;
import autosar21.swcomponent.internalbehavior.rteevents.instanceref.DataReceivedEventData;
import autosar21.swcomponent.internalbehavior.rteevents.instanceref.ModeSwitchEventMode;
import autosar21.swcomponent.internalbehavior.rteevents.instanceref.OperationInvokedEventOperation;
import autosar21.swcomponent.internalbehavior.servercall.AsynchronousServerCallPoint;
import autosar21.swcomponent.internalbehavior.servercall.SynchronousServerCallPoint;
import autosar21.swcomponent.internalbehavior.servercall.instanceref.ServerCallPointOperation;

public final class InternalBehaviorImpls {

	private InternalBehaviorImpls() {
	}

	/**
	 * Nested here, so getClass().getName() ends in InternalBehaviorImpls$InternalBehaviorImpl,
	 * unlike Artop's top-level impl classes; the package and simple names still match, and the
	 * same holds for every class below.
	 */
	public static class InternalBehaviorImpl extends DynamicEObjectImpl implements InternalBehavior {
	}

	public static class RunnableEntityImpl extends DynamicEObjectImpl implements RunnableEntity {
	}

	public static class TimingEventImpl extends DynamicEObjectImpl implements TimingEvent {
	}

	public static class DataReceivedEventImpl extends DynamicEObjectImpl implements DataReceivedEvent {
	}

	public static class DataReceiveErrorEventImpl extends DynamicEObjectImpl implements DataReceiveErrorEvent {
	}

	public static class DataSendCompletedEventImpl extends DynamicEObjectImpl implements DataSendCompletedEvent {
	}

	public static class OperationInvokedEventImpl extends DynamicEObjectImpl implements OperationInvokedEvent {
	}

	public static class AsynchronousServerCallReturnsEventImpl extends DynamicEObjectImpl implements AsynchronousServerCallReturnsEvent {
	}

	public static class ModeSwitchEventImpl extends DynamicEObjectImpl implements ModeSwitchEvent {
	}

	public static class ModeSwitchedAckEventImpl extends DynamicEObjectImpl implements ModeSwitchedAckEvent {
	}

	public static class DataReceivedEventDataImpl extends DynamicEObjectImpl implements DataReceivedEventData {
	}

	public static class DataReceiveErrorEventDataImpl extends DynamicEObjectImpl implements DataReceiveErrorEventData {
	}

	public static class OperationInvokedEventOperationImpl extends DynamicEObjectImpl implements OperationInvokedEventOperation {
	}

	public static class ModeSwitchEventModeImpl extends DynamicEObjectImpl implements ModeSwitchEventMode {
	}

	public static class DataReadAccessImpl extends DynamicEObjectImpl implements DataReadAccess {
	}

	public static class DataWriteAccessImpl extends DynamicEObjectImpl implements DataWriteAccess {
	}

	public static class DataReceivePointImpl extends DynamicEObjectImpl implements DataReceivePoint {
	}

	public static class DataSendPointImpl extends DynamicEObjectImpl implements DataSendPoint {
	}

	public static class DataReadAccessDataElementImpl extends DynamicEObjectImpl implements DataReadAccessDataElement {
	}

	public static class DataWriteAccessDataElementImpl extends DynamicEObjectImpl implements DataWriteAccessDataElement {
	}

	public static class DataReceivePointDataElementImpl extends DynamicEObjectImpl implements DataReceivePointDataElement {
	}

	public static class DataSendPointDataElementImpl extends DynamicEObjectImpl implements DataSendPointDataElement {
	}

	public static class SynchronousServerCallPointImpl extends DynamicEObjectImpl implements SynchronousServerCallPoint {
	}

	public static class AsynchronousServerCallPointImpl extends DynamicEObjectImpl implements AsynchronousServerCallPoint {
	}

	public static class ServerCallPointOperationImpl extends DynamicEObjectImpl implements ServerCallPointOperation {
	}

	public static class InterRunnableVariableImpl extends DynamicEObjectImpl implements InterRunnableVariable {
	}
}
