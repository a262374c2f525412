/*
 * Stand-in for Artop's AUTOSAR 3.x factory implementation (and AUTOSAR Builder's state machine factory): makes the
 * objects of both packages. Each concrete type has a tiny class here, an EMF dynamic object that implements its
 * interface (the interface's default methods do the rest).
 */
package autosar3x.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.autosar.AUTOSAR;
import autosar3x.swcomponent.communication.ClientComSpec;
import autosar3x.swcomponent.communication.ModeSwitchComSpec;
import autosar3x.swcomponent.communication.QueuedReceiverComSpec;
import autosar3x.swcomponent.communication.QueuedSenderComSpec;
import autosar3x.swcomponent.communication.ServerComSpec;
import autosar3x.swcomponent.communication.UnqueuedReceiverComSpec;
import autosar3x.swcomponent.communication.UnqueuedSenderComSpec;
import autosar3x.swcomponent.components.ApplicationSoftwareComponentType;
import autosar3x.swcomponent.components.CalprmComponentType;
import autosar3x.swcomponent.components.ComplexDeviceDriverComponentType;
import autosar3x.swcomponent.components.EcuAbstractionComponentType;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.components.SensorActuatorSoftwareComponentType;
import autosar3x.swcomponent.components.ServiceComponentType;
import autosar3x.swcomponent.composition.AssemblyConnectorPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.composition.DelegationConnectorPrototype;
import autosar3x.swcomponent.composition.instanceref.AssemblyConnectorPrototypeProvider;
import autosar3x.swcomponent.composition.instanceref.AssemblyConnectorPrototypeRequester;
import autosar3x.swcomponent.composition.instanceref.DelegationConnectorPrototypeInnerPort;
import autosar3x.swcomponent.datatype.datatypes.ArrayType;
import autosar3x.swcomponent.datatype.datatypes.BooleanType;
import autosar3x.swcomponent.datatype.datatypes.CharType;
import autosar3x.swcomponent.datatype.datatypes.IntegerType;
import autosar3x.swcomponent.datatype.datatypes.OpaqueType;
import autosar3x.swcomponent.datatype.datatypes.RealType;
import autosar3x.swcomponent.datatype.datatypes.RecordType;
import autosar3x.swcomponent.datatype.datatypes.StringType;
import autosar3x.swcomponent.measurementandcalibration.characteristic.CalprmElementPrototype;
import autosar3x.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar3x.swcomponent.modedeclaration.ModeDeclaration;
import autosar3x.swcomponent.modedeclaration.ModeDeclarationGroup;
import autosar3x.swcomponent.modedeclaration.ModeDisablingDependency;
import autosar3x.swcomponent.modedeclaration.instanceref.ModeDisablingDependencyDependentOnMode;
import autosar3x.swcomponent.portinterface.ApplicationError;
import autosar3x.swcomponent.portinterface.ArgumentPrototype;
import autosar3x.swcomponent.portinterface.ClientServerInterface;
import autosar3x.swcomponent.portinterface.DataElementPrototype;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar3x.swcomponent.portinterface.OperationPrototype;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataelementsFactory;
import autosar3x.swcomponent.swcinternalbehavior.servercall.ServercallFactory;
import autosar3x.system.SoftwareComposition;
import autosar3x.system.System;
import autosar3x.system.SystemMapping;
import autosar3x.system.datamapping.SenderReceiverToSignalGroupMapping;
import autosar3x.system.datamapping.SenderReceiverToSignalMapping;
import autosar3x.system.datamapping.instanceref.SenderReceiverToSignalGroupMappingDataElement;
import autosar3x.system.datamapping.instanceref.SenderReceiverToSignalMappingDataElement;
import autosar3x.system.fibex.fibex4can.cantopology.CanCluster;
import autosar3x.system.fibex.fibex4can.cantopology.CanCommunicationController;
import autosar3x.system.fibex.fibex4flexray.flexraytopology.FlexrayCluster;
import autosar3x.system.fibex.fibex4flexray.flexraytopology.FlexrayCommunicationController;
import autosar3x.system.fibex.fibex4lin.lintopology.LinCluster;
import autosar3x.system.fibex.fibex4lin.lintopology.LinMaster;
import autosar3x.system.fibex.fibexcore.corecommunication.SystemSignal;
import autosar3x.system.fibex.fibexcore.corecommunication.SystemSignalGroup;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationConnector;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationController;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;
import autosar3x.system.swmapping.SwcToEcuMapping;
import autosar3x.system.swmapping.SwcToImplMapping;
import autosar3x.system.swmapping.instanceref.InstancerefFactory;
import autosar3x.system.swmapping.instanceref.SwCompToEcuMappingComponent;
import autosarStateMachine3x.ABActionCondition;
import autosarStateMachine3x.ABState;
import autosarStateMachine3x.ABStateMachine;
import autosarStateMachine3x.ABStateMachineAction;
import autosarStateMachine3x.ABTransition;
import autosarStateMachine3x.AutosarStateMachine3xFactory;

public class Autosar3xFactoryImpl extends EFactoryImpl implements Autosar3xFactory, InstancerefFactory, DataelementsFactory,
		autosar3x.swcomponent.swcinternalbehavior.dataelements.instanceref.InstancerefFactory, ServercallFactory, AutosarStateMachine3xFactory {

	public EObject create(EClass eClass) {
		EObject result = Autosar3xPackage.BUILDER.instantiate(eClass);
		return result != null ? result : super.create(eClass);
	}

	public Object createFromString(EDataType eDataType, String value) {
		// A literal that is not defined makes getEEnumLiteralByLiteral return null here, so this
		// line throws a NullPointerException, unlike the EMF-generated factory, which throws an
		// IllegalArgumentException naming the value and the data type.
		return eDataType instanceof EEnum e ? e.getEEnumLiteralByLiteral(value).getInstance() : super.createFromString(eDataType, value);
	}

	public String convertToString(EDataType eDataType, Object value) {
		// A null enum value throws a NullPointerException here, unlike the EMF-generated factory,
		// whose enum converters return null for a null value.
		return eDataType instanceof EEnum ? ((Enumerator) value).getLiteral() : super.convertToString(eDataType, value);
	}


	static class AUTOSARImpl extends DynamicEObjectImpl implements AUTOSAR {
	}

	static class ARPackageImpl extends DynamicEObjectImpl implements ARPackage {
	}

	static class ApplicationSoftwareComponentTypeImpl extends DynamicEObjectImpl implements ApplicationSoftwareComponentType {
	}

	static class ComplexDeviceDriverComponentTypeImpl extends DynamicEObjectImpl implements ComplexDeviceDriverComponentType {
	}

	static class EcuAbstractionComponentTypeImpl extends DynamicEObjectImpl implements EcuAbstractionComponentType {
	}

	static class SensorActuatorSoftwareComponentTypeImpl extends DynamicEObjectImpl implements SensorActuatorSoftwareComponentType {
	}

	static class ServiceComponentTypeImpl extends DynamicEObjectImpl implements ServiceComponentType {
	}

	static class CalprmComponentTypeImpl extends DynamicEObjectImpl implements CalprmComponentType {
	}

	static class PPortPrototypeImpl extends DynamicEObjectImpl implements PPortPrototype {
	}

	static class RPortPrototypeImpl extends DynamicEObjectImpl implements RPortPrototype {
	}

	static class CompositionTypeImpl extends DynamicEObjectImpl implements CompositionType {
	}

	static class ComponentPrototypeImpl extends DynamicEObjectImpl implements ComponentPrototype {
	}

	static class AssemblyConnectorPrototypeImpl extends DynamicEObjectImpl implements AssemblyConnectorPrototype {
	}

	static class DelegationConnectorPrototypeImpl extends DynamicEObjectImpl implements DelegationConnectorPrototype {
	}

	static class AssemblyConnectorPrototypeProviderImpl extends DynamicEObjectImpl implements AssemblyConnectorPrototypeProvider {
	}

	static class AssemblyConnectorPrototypeRequesterImpl extends DynamicEObjectImpl implements AssemblyConnectorPrototypeRequester {
	}

	static class DelegationConnectorPrototypeInnerPortImpl extends DynamicEObjectImpl implements DelegationConnectorPrototypeInnerPort {
	}

	static class UnqueuedSenderComSpecImpl extends DynamicEObjectImpl implements UnqueuedSenderComSpec {
	}

	static class QueuedSenderComSpecImpl extends DynamicEObjectImpl implements QueuedSenderComSpec {
	}

	static class UnqueuedReceiverComSpecImpl extends DynamicEObjectImpl implements UnqueuedReceiverComSpec {
	}

	static class QueuedReceiverComSpecImpl extends DynamicEObjectImpl implements QueuedReceiverComSpec {
	}

	static class ServerComSpecImpl extends DynamicEObjectImpl implements ServerComSpec {
	}

	static class ClientComSpecImpl extends DynamicEObjectImpl implements ClientComSpec {
	}

	static class ModeSwitchComSpecImpl extends DynamicEObjectImpl implements ModeSwitchComSpec {
	}

	static class ArrayTypeImpl extends DynamicEObjectImpl implements ArrayType {
	}

	static class BooleanTypeImpl extends DynamicEObjectImpl implements BooleanType {
	}

	static class CharTypeImpl extends DynamicEObjectImpl implements CharType {
	}

	static class IntegerTypeImpl extends DynamicEObjectImpl implements IntegerType {
	}

	static class OpaqueTypeImpl extends DynamicEObjectImpl implements OpaqueType {
	}

	static class RealTypeImpl extends DynamicEObjectImpl implements RealType {
	}

	static class RecordTypeImpl extends DynamicEObjectImpl implements RecordType {
	}

	static class StringTypeImpl extends DynamicEObjectImpl implements StringType {
	}

	static class ClientServerInterfaceImpl extends DynamicEObjectImpl implements ClientServerInterface {
	}

	static class SenderReceiverInterfaceImpl extends DynamicEObjectImpl implements SenderReceiverInterface {
	}

	static class ApplicationErrorImpl extends DynamicEObjectImpl implements ApplicationError {
	}

	static class ArgumentPrototypeImpl extends DynamicEObjectImpl implements ArgumentPrototype {
	}

	static class DataElementPrototypeImpl extends DynamicEObjectImpl implements DataElementPrototype {
	}

	static class ModeDeclarationGroupPrototypeImpl extends DynamicEObjectImpl implements ModeDeclarationGroupPrototype {
	}

	static class OperationPrototypeImpl extends DynamicEObjectImpl implements OperationPrototype {
	}

	static class CalprmInterfaceImpl extends DynamicEObjectImpl implements CalprmInterface {
	}

	static class CalprmElementPrototypeImpl extends DynamicEObjectImpl implements CalprmElementPrototype {
	}

	static class ModeDeclarationImpl extends DynamicEObjectImpl implements ModeDeclaration {
	}

	static class ModeDeclarationGroupImpl extends DynamicEObjectImpl implements ModeDeclarationGroup {
	}

	static class ModeDisablingDependencyImpl extends DynamicEObjectImpl implements ModeDisablingDependency {
	}

	static class ModeDisablingDependencyDependentOnModeImpl extends DynamicEObjectImpl implements ModeDisablingDependencyDependentOnMode {
	}

	static class SystemImpl extends DynamicEObjectImpl implements System {
	}

	static class SoftwareCompositionImpl extends DynamicEObjectImpl implements SoftwareComposition {
	}

	static class SystemMappingImpl extends DynamicEObjectImpl implements SystemMapping {
	}

	static class SenderReceiverToSignalGroupMappingImpl extends DynamicEObjectImpl implements SenderReceiverToSignalGroupMapping {
	}

	static class SenderReceiverToSignalMappingImpl extends DynamicEObjectImpl implements SenderReceiverToSignalMapping {
	}

	static class SenderReceiverToSignalGroupMappingDataElementImpl extends DynamicEObjectImpl implements SenderReceiverToSignalGroupMappingDataElement {
	}

	static class SenderReceiverToSignalMappingDataElementImpl extends DynamicEObjectImpl implements SenderReceiverToSignalMappingDataElement {
	}

	static class SystemSignalImpl extends DynamicEObjectImpl implements SystemSignal {
	}

	static class SystemSignalGroupImpl extends DynamicEObjectImpl implements SystemSignalGroup {
	}

	static class CanClusterImpl extends DynamicEObjectImpl implements CanCluster {
	}

	static class FlexrayClusterImpl extends DynamicEObjectImpl implements FlexrayCluster {
	}

	static class LinClusterImpl extends DynamicEObjectImpl implements LinCluster {
	}

	static class CommunicationClusterImpl extends DynamicEObjectImpl implements CommunicationCluster {
	}

	static class CommunicationConnectorImpl extends DynamicEObjectImpl implements CommunicationConnector {
	}

	static class CommunicationControllerImpl extends DynamicEObjectImpl implements CommunicationController {
	}

	static class CanCommunicationControllerImpl extends DynamicEObjectImpl implements CanCommunicationController {
	}

	static class FlexrayCommunicationControllerImpl extends DynamicEObjectImpl implements FlexrayCommunicationController {
	}

	static class LinMasterImpl extends DynamicEObjectImpl implements LinMaster {
	}

	static class EcuInstanceImpl extends DynamicEObjectImpl implements EcuInstance {
	}

	static class PhysicalChannelImpl extends DynamicEObjectImpl implements PhysicalChannel {
	}

	static class SwcToEcuMappingImpl extends DynamicEObjectImpl implements SwcToEcuMapping {
	}

	static class SwCompToEcuMappingComponentImpl extends DynamicEObjectImpl implements SwCompToEcuMappingComponent {
	}

	static class SwcToImplMappingImpl extends DynamicEObjectImpl implements SwcToImplMapping {
	}

	static class ABStateMachineImpl extends DynamicEObjectImpl implements ABStateMachine {
	}

	static class ABStateImpl extends DynamicEObjectImpl implements ABState {
	}

	static class ABTransitionImpl extends DynamicEObjectImpl implements ABTransition {
	}

	static class ABStateMachineActionImpl extends DynamicEObjectImpl implements ABStateMachineAction {
	}

	static class ABActionConditionImpl extends DynamicEObjectImpl implements ABActionCondition {
	}
}
