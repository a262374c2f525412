/*
 * Stand-in for Artop's autosar21.util.Autosar21Factory: the AUTOSAR 2.1 EPackage's factory. Its nested classes (and
 * InternalBehaviorImpls's) are the implementation classes of the concrete metaclasses (each feature kept by
 * DynamicEObjectImpl, read and written by the interfaces' default methods); Autosar21Package makes the EClasses from them.
 */
package autosar21.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.swcomponent.communication.ClientComSpec;
import autosar21.swcomponent.communication.ServerComSpec;
import autosar21.swcomponent.communication.UnqueuedReceiverComSpec;
import autosar21.swcomponent.communication.UnqueuedSenderComSpec;
import autosar21.swcomponent.communication.instanceref.ClientComSpecOperation;
import autosar21.swcomponent.communication.instanceref.ReceiverComSpecDataElement;
import autosar21.swcomponent.communication.instanceref.SenderComSpecDataElement;
import autosar21.swcomponent.communication.instanceref.ServerComSpecOperation;
import autosar21.swcomponent.components.ApplicationSoftwareComponentType;
import autosar21.swcomponent.components.AtomicSoftwareComponentType;
import autosar21.swcomponent.components.CalprmComponentType;
import autosar21.swcomponent.components.ComplexDeviceDriverComponentType;
import autosar21.swcomponent.components.EcuAbstractionComponentType;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.components.SensorActuatorSoftwareComponentType;
import autosar21.swcomponent.components.ServiceComponentType;
import autosar21.swcomponent.composition.AssemblyConnectorPrototype;
import autosar21.swcomponent.composition.ComponentPrototype;
import autosar21.swcomponent.composition.DelegationConnectorPrototype;
import autosar21.swcomponent.composition.instanceref.AssemblyConnectorPrototypeProvider;
import autosar21.swcomponent.composition.instanceref.AssemblyConnectorPrototypeRequester;
import autosar21.swcomponent.composition.instanceref.DelegationConnectorPrototypeInnerPort;
import autosar21.swcomponent.datatype.datatypes.BooleanType;
import autosar21.swcomponent.datatype.datatypes.IntegerType;
import autosar21.swcomponent.internalbehavior.InternalBehavior;
import autosar21.swcomponent.internalbehavior.RunnableEntity;
import autosar21.swcomponent.measurementandcalibration.characteristic.CalprmElementPrototype;
import autosar21.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar21.swcomponent.portinterface.ClientServerInterface;
import autosar21.swcomponent.portinterface.DataElementPrototype;
import autosar21.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar21.swcomponent.portinterface.OperationPrototype;
import autosar21.swcomponent.portinterface.SenderReceiverInterface;
import autosar21.swcomponent.vfberrors.ApplicationError;
import autosar21.system.topology.CANBus;
import autosar21.system.topology.ECUInstance;
import autosar21.system.topology.FlexrayCluster;
import autosar21.system.topology.LINSubBus;
import autosar21.system.topology.PhysicalChannel;
import autosar21.system.topology.SystemTopologyType;

public class Autosar21Factory extends EFactoryImpl {

	/**
	 * A concrete class extending EFactoryImpl directly in this stub, and simply constructed,
	 * whereas an EMF-generated factory is an interface whose eINSTANCE comes from its Impl's
	 * init() through the EPackage registry.
	 */
	public static final Autosar21Factory eINSTANCE = new Autosar21Factory();

	/**
	 * Asks the builder first and, where that gives null, falls back to EFactoryImpl.create, which
	 * makes a plain dynamic object for a concrete EClass of this package; a generated EMF factory
	 * instead throws IllegalArgumentException for any class its switch has no case for.
	 */
	public EObject create(EClass eClass) {
		EObject result = Autosar21Package.BUILDER.instantiate(eClass);
		return result != null ? result : super.create(eClass);
	}

	/** Enum values are the metamodel's Java enums, not the EEnumLiterals. */
	public Object createFromString(EDataType eDataType, String value) {
		Object result = super.createFromString(eDataType, value);
		return result instanceof EEnumLiteral literal ? literal.getInstance() : result;
	}

	/**
	 * Only some concrete metaclasses get a typed create method in this stub, while EMF generates
	 * one for each concrete class; CompositionType, QueuedSenderComSpec, AUTOSAR and others can be
	 * made here only through create(EClass) or Autosar21Package.create.
	 */
	public AtomicSoftwareComponentType createAtomicSoftwareComponentType() {
		return Autosar21Package.create(AtomicSoftwareComponentType.class);
	}

	public SenderComSpecDataElement createSenderComSpecDataElement() {
		return Autosar21Package.create(SenderComSpecDataElement.class);
	}

	public ReceiverComSpecDataElement createReceiverComSpecDataElement() {
		return Autosar21Package.create(ReceiverComSpecDataElement.class);
	}

	public ClientComSpecOperation createClientComSpecOperation() {
		return Autosar21Package.create(ClientComSpecOperation.class);
	}

	public ServerComSpecOperation createServerComSpecOperation() {
		return Autosar21Package.create(ServerComSpecOperation.class);
	}

	public ARPackage createARPackage() {
		return Autosar21Package.create(ARPackage.class);
	}

	public ApplicationError createApplicationError() {
		return Autosar21Package.create(ApplicationError.class);
	}

	public ApplicationSoftwareComponentType createApplicationSoftwareComponentType() {
		return Autosar21Package.create(ApplicationSoftwareComponentType.class);
	}

	public BooleanType createBooleanType() {
		return Autosar21Package.create(BooleanType.class);
	}

	public CalprmComponentType createCalprmComponentType() {
		return Autosar21Package.create(CalprmComponentType.class);
	}

	public CalprmElementPrototype createCalprmElementPrototype() {
		return Autosar21Package.create(CalprmElementPrototype.class);
	}

	public CalprmInterface createCalprmInterface() {
		return Autosar21Package.create(CalprmInterface.class);
	}

	public ClientComSpec createClientComSpec() {
		return Autosar21Package.create(ClientComSpec.class);
	}

	public ClientServerInterface createClientServerInterface() {
		return Autosar21Package.create(ClientServerInterface.class);
	}

	public ComplexDeviceDriverComponentType createComplexDeviceDriverComponentType() {
		return Autosar21Package.create(ComplexDeviceDriverComponentType.class);
	}

	public DataElementPrototype createDataElementPrototype() {
		return Autosar21Package.create(DataElementPrototype.class);
	}

	public EcuAbstractionComponentType createEcuAbstractionComponentType() {
		return Autosar21Package.create(EcuAbstractionComponentType.class);
	}

	public IntegerType createIntegerType() {
		return Autosar21Package.create(IntegerType.class);
	}

	public InternalBehavior createInternalBehavior() {
		return Autosar21Package.create(InternalBehavior.class);
	}

	public ModeDeclarationGroupPrototype createModeDeclarationGroupPrototype() {
		return Autosar21Package.create(ModeDeclarationGroupPrototype.class);
	}

	public OperationPrototype createOperationPrototype() {
		return Autosar21Package.create(OperationPrototype.class);
	}

	public RunnableEntity createRunnableEntity() {
		return Autosar21Package.create(RunnableEntity.class);
	}

	public SenderReceiverInterface createSenderReceiverInterface() {
		return Autosar21Package.create(SenderReceiverInterface.class);
	}

	public SensorActuatorSoftwareComponentType createSensorActuatorSoftwareComponentType() {
		return Autosar21Package.create(SensorActuatorSoftwareComponentType.class);
	}

	public ServerComSpec createServerComSpec() {
		return Autosar21Package.create(ServerComSpec.class);
	}

	public ServiceComponentType createServiceComponentType() {
		return Autosar21Package.create(ServiceComponentType.class);
	}

	public UnqueuedReceiverComSpec createUnqueuedReceiverComSpec() {
		return Autosar21Package.create(UnqueuedReceiverComSpec.class);
	}

	public UnqueuedSenderComSpec createUnqueuedSenderComSpec() {
		return Autosar21Package.create(UnqueuedSenderComSpec.class);
	}

	public ComponentPrototype createComponentPrototype() {
		return Autosar21Package.create(ComponentPrototype.class);
	}

	public PPortPrototype createPPortPrototype() {
		return Autosar21Package.create(PPortPrototype.class);
	}

	public RPortPrototype createRPortPrototype() {
		return Autosar21Package.create(RPortPrototype.class);
	}

	public SystemTopologyType createSystemTopologyType() {
		return Autosar21Package.create(SystemTopologyType.class);
	}

	public ECUInstance createECUInstance() {
		return Autosar21Package.create(ECUInstance.class);
	}

	public PhysicalChannel createPhysicalChannel() {
		return Autosar21Package.create(PhysicalChannel.class);
	}

	public CANBus createCANBus() {
		return Autosar21Package.create(CANBus.class);
	}

	public LINSubBus createLINSubBus() {
		return Autosar21Package.create(LINSubBus.class);
	}

	public FlexrayCluster createFlexrayCluster() {
		return Autosar21Package.create(FlexrayCluster.class);
	}

	public DelegationConnectorPrototype createDelegationConnectorPrototype() {
		return Autosar21Package.create(DelegationConnectorPrototype.class);
	}

	public DelegationConnectorPrototypeInnerPort createDelegationConnectorPrototypeInnerPort() {
		return Autosar21Package.create(DelegationConnectorPrototypeInnerPort.class);
	}

	public AssemblyConnectorPrototype createAssemblyConnectorPrototype() {
		return Autosar21Package.create(AssemblyConnectorPrototype.class);
	}

	public AssemblyConnectorPrototypeProvider createAssemblyConnectorPrototypeProvider() {
		return Autosar21Package.create(AssemblyConnectorPrototypeProvider.class);
	}

	public AssemblyConnectorPrototypeRequester createAssemblyConnectorPrototypeRequester() {
		return Autosar21Package.create(AssemblyConnectorPrototypeRequester.class);
	}

	/**
	 * These impl classes are package-private nested classes, so code outside autosar21.util cannot
	 * name or cast to them, unlike Artop's public top-level impl classes.
	 */
	static class AUTOSARImpl extends DynamicEObjectImpl implements autosar21.genericstructure.infrastructure.autosar.AUTOSAR {
	}

	static class ARPackageImpl extends DynamicEObjectImpl implements autosar21.genericstructure.infrastructure.autosar.ARPackage {
	}

	static class AtomicSoftwareComponentTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.components.AtomicSoftwareComponentType {
	}

	static class ApplicationSoftwareComponentTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.components.ApplicationSoftwareComponentType {
	}

	static class ComplexDeviceDriverComponentTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.components.ComplexDeviceDriverComponentType {
	}

	static class EcuAbstractionComponentTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.components.EcuAbstractionComponentType {
	}

	static class SensorActuatorSoftwareComponentTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.components.SensorActuatorSoftwareComponentType {
	}

	static class ServiceComponentTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.components.ServiceComponentType {
	}

	static class CalprmComponentTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.components.CalprmComponentType {
	}

	static class PPortPrototypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.components.PPortPrototype {
	}

	static class RPortPrototypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.components.RPortPrototype {
	}

	static class CompositionTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.composition.CompositionType {
	}

	static class ComponentPrototypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.composition.ComponentPrototype {
	}

	static class AssemblyConnectorPrototypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.composition.AssemblyConnectorPrototype {
	}

	static class DelegationConnectorPrototypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.composition.DelegationConnectorPrototype {
	}

	static class AssemblyConnectorPrototypeProviderImpl extends DynamicEObjectImpl implements autosar21.swcomponent.composition.instanceref.AssemblyConnectorPrototypeProvider {
	}

	static class AssemblyConnectorPrototypeRequesterImpl extends DynamicEObjectImpl implements autosar21.swcomponent.composition.instanceref.AssemblyConnectorPrototypeRequester {
	}

	static class DelegationConnectorPrototypeInnerPortImpl extends DynamicEObjectImpl implements autosar21.swcomponent.composition.instanceref.DelegationConnectorPrototypeInnerPort {
	}

	static class SenderReceiverInterfaceImpl extends DynamicEObjectImpl implements autosar21.swcomponent.portinterface.SenderReceiverInterface {
	}

	static class ClientServerInterfaceImpl extends DynamicEObjectImpl implements autosar21.swcomponent.portinterface.ClientServerInterface {
	}

	static class DataElementPrototypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.portinterface.DataElementPrototype {
	}

	static class OperationPrototypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.portinterface.OperationPrototype {
	}

	static class ArgumentPrototypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.portinterface.ArgumentPrototype {
	}

	static class ModeDeclarationGroupPrototypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.portinterface.ModeDeclarationGroupPrototype {
	}

	static class CalprmInterfaceImpl extends DynamicEObjectImpl implements autosar21.swcomponent.measurementandcalibration.characteristic.CalprmInterface {
	}

	static class CalprmElementPrototypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.measurementandcalibration.characteristic.CalprmElementPrototype {
	}

	static class UnqueuedSenderComSpecImpl extends DynamicEObjectImpl implements autosar21.swcomponent.communication.UnqueuedSenderComSpec {
	}

	static class QueuedSenderComSpecImpl extends DynamicEObjectImpl implements autosar21.swcomponent.communication.QueuedSenderComSpec {
	}

	static class UnqueuedReceiverComSpecImpl extends DynamicEObjectImpl implements autosar21.swcomponent.communication.UnqueuedReceiverComSpec {
	}

	static class QueuedReceiverComSpecImpl extends DynamicEObjectImpl implements autosar21.swcomponent.communication.QueuedReceiverComSpec {
	}

	static class ServerComSpecImpl extends DynamicEObjectImpl implements autosar21.swcomponent.communication.ServerComSpec {
	}

	static class ClientComSpecImpl extends DynamicEObjectImpl implements autosar21.swcomponent.communication.ClientComSpec {
	}

	static class ModeSwitchComSpecImpl extends DynamicEObjectImpl implements autosar21.swcomponent.communication.ModeSwitchComSpec {
	}

	static class ModeSwitchedAckRequestImpl extends DynamicEObjectImpl implements autosar21.swcomponent.communication.ModeSwitchedAckRequest {
	}

	static class SenderComSpecDataElementImpl extends DynamicEObjectImpl implements autosar21.swcomponent.communication.instanceref.SenderComSpecDataElement {
	}

	static class ReceiverComSpecDataElementImpl extends DynamicEObjectImpl implements autosar21.swcomponent.communication.instanceref.ReceiverComSpecDataElement {
	}

	static class ServerComSpecOperationImpl extends DynamicEObjectImpl implements autosar21.swcomponent.communication.instanceref.ServerComSpecOperation {
	}

	static class ClientComSpecOperationImpl extends DynamicEObjectImpl implements autosar21.swcomponent.communication.instanceref.ClientComSpecOperation {
	}

	static class ModeDeclarationImpl extends DynamicEObjectImpl implements autosar21.swcomponent.modedeclaration.ModeDeclaration {
	}

	static class ModeDeclarationGroupImpl extends DynamicEObjectImpl implements autosar21.swcomponent.modedeclaration.ModeDeclarationGroup {
	}

	static class ModeDisablingDependencyImpl extends DynamicEObjectImpl implements autosar21.swcomponent.modedeclaration.ModeDisablingDependency {
	}

	static class ModeDisablingDependencyDependentOnModeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.modedeclaration.instanceref.ModeDisablingDependencyDependentOnMode {
	}

	static class ApplicationErrorImpl extends DynamicEObjectImpl implements autosar21.swcomponent.vfberrors.ApplicationError {
	}

	static class SwcImplementationImpl extends DynamicEObjectImpl implements autosar21.swcomponent.implementation.SwcImplementation {
	}

	static class ArrayTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.datatype.datatypes.ArrayType {
	}

	static class BooleanTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.datatype.datatypes.BooleanType {
	}

	static class CharTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.datatype.datatypes.CharType {
	}

	static class IntegerTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.datatype.datatypes.IntegerType {
	}

	static class OpaqueTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.datatype.datatypes.OpaqueType {
	}

	static class RealTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.datatype.datatypes.RealType {
	}

	static class RecordTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.datatype.datatypes.RecordType {
	}

	static class StringTypeImpl extends DynamicEObjectImpl implements autosar21.swcomponent.datatype.datatypes.StringType {
	}

	static class SystemImpl extends DynamicEObjectImpl implements autosar21.system.System {
	}

	static class SystemMappingImpl extends DynamicEObjectImpl implements autosar21.system.SystemMapping {
	}

	static class SwCompToEcuMappingImpl extends DynamicEObjectImpl implements autosar21.system.swmapping.SwCompToEcuMapping {
	}

	static class SwCompToEcuMappingEcuInstanceImpl extends DynamicEObjectImpl implements autosar21.system.swmapping.instanceref.SwCompToEcuMappingEcuInstance {
	}

	static class SystemTopologyPrototypeImpl extends DynamicEObjectImpl implements autosar21.system.topology.SystemTopologyPrototype {
	}

	static class SystemTopologyTypeImpl extends DynamicEObjectImpl implements autosar21.system.topology.SystemTopologyType {
	}

	static class ECUInstanceImpl extends DynamicEObjectImpl implements autosar21.system.topology.ECUInstance {
	}

	static class HubImpl extends DynamicEObjectImpl implements autosar21.system.topology.Hub {
	}

	static class CommunicationClusterImpl extends DynamicEObjectImpl implements autosar21.system.topology.CommunicationCluster {
	}

	static class CANBusImpl extends DynamicEObjectImpl implements autosar21.system.topology.CANBus {
	}

	static class LINSubBusImpl extends DynamicEObjectImpl implements autosar21.system.topology.LINSubBus {
	}

	static class FlexrayClusterImpl extends DynamicEObjectImpl implements autosar21.system.topology.FlexrayCluster {
	}

	static class PhysicalChannelImpl extends DynamicEObjectImpl implements autosar21.system.topology.PhysicalChannel {
	}

	static class PhysicalMediumSegmentImpl extends DynamicEObjectImpl implements autosar21.system.topology.PhysicalMediumSegment {
	}

	static class ConnectorImpl extends DynamicEObjectImpl implements autosar21.system.topology.Connector {
	}

	static class ECUCommunicationPortInstanceImpl extends DynamicEObjectImpl implements autosar21.system.topology.ECUCommunicationPortInstance {
	}
}
