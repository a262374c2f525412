/* Stand-in for Artop's autosar3x.util.Autosar3xFactory: creates the AUTOSAR 3.x metamodel's objects. */
package autosar3x.util;

import static autosar3x.util.Autosar3xPackage.make;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.swcomponent.communication.ClientComSpec;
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
import autosar3x.swcomponent.composition.DelegationConnectorPrototype;
import autosar3x.swcomponent.composition.instanceref.AssemblyConnectorPrototypeProvider;
import autosar3x.swcomponent.composition.instanceref.AssemblyConnectorPrototypeRequester;
import autosar3x.swcomponent.composition.instanceref.DelegationConnectorPrototypeInnerPort;
import autosar3x.swcomponent.datatype.datatypes.BooleanType;
import autosar3x.swcomponent.datatype.datatypes.IntegerType;
import autosar3x.swcomponent.measurementandcalibration.characteristic.CalprmElementPrototype;
import autosar3x.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar3x.swcomponent.modedeclaration.ModeDeclaration;
import autosar3x.swcomponent.modedeclaration.ModeDisablingDependency;
import autosar3x.swcomponent.modedeclaration.instanceref.ModeDisablingDependencyDependentOnMode;
import autosar3x.swcomponent.portinterface.ApplicationError;
import autosar3x.swcomponent.portinterface.ClientServerInterface;
import autosar3x.swcomponent.portinterface.DataElementPrototype;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar3x.swcomponent.portinterface.OperationPrototype;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.instanceref.ModeSwitchEventMode;
import autosar3x.system.fibex.fibex4can.cantopology.CanCluster;
import autosar3x.system.fibex.fibex4can.cantopology.CanCommunicationController;
import autosar3x.system.fibex.fibex4flexray.flexraytopology.FlexrayCluster;
import autosar3x.system.fibex.fibex4flexray.flexraytopology.FlexrayCommunicationController;
import autosar3x.system.fibex.fibex4lin.lintopology.LinCluster;
import autosar3x.system.fibex.fibex4lin.lintopology.LinMaster;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationConnector;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationController;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;
import org.eclipse.emf.ecore.EFactory;

public interface Autosar3xFactory extends EFactory {

	/**
	 * Each factory interface in this stub builds its own Autosar3xFactoryImpl, so this is a
	 * separate object from ServercallFactory.eINSTANCE and InstancerefFactory.eINSTANCE.
	 * EMF-generated code instead takes eINSTANCE from the factory implementation's init(), which
	 * returns the factory registered for the package's namespace URI when there is one.
	 */
	Autosar3xFactory eINSTANCE = new Autosar3xFactoryImpl();

	default ARPackage createARPackage() {
		return make(ARPackage.class);
	}

	default ApplicationError createApplicationError() {
		return make(ApplicationError.class);
	}

	default ApplicationSoftwareComponentType createApplicationSoftwareComponentType() {
		return make(ApplicationSoftwareComponentType.class);
	}

	default AssemblyConnectorPrototype createAssemblyConnectorPrototype() {
		return make(AssemblyConnectorPrototype.class);
	}

	default AssemblyConnectorPrototypeProvider createAssemblyConnectorPrototypeProvider() {
		return make(AssemblyConnectorPrototypeProvider.class);
	}

	default AssemblyConnectorPrototypeRequester createAssemblyConnectorPrototypeRequester() {
		return make(AssemblyConnectorPrototypeRequester.class);
	}

	default BooleanType createBooleanType() {
		return make(BooleanType.class);
	}

	default CalprmComponentType createCalprmComponentType() {
		return make(CalprmComponentType.class);
	}

	default CalprmElementPrototype createCalprmElementPrototype() {
		return make(CalprmElementPrototype.class);
	}

	default CalprmInterface createCalprmInterface() {
		return make(CalprmInterface.class);
	}

	default CanCluster createCanCluster() {
		return make(CanCluster.class);
	}

	default CanCommunicationController createCanCommunicationController() {
		return make(CanCommunicationController.class);
	}

	default ClientComSpec createClientComSpec() {
		return make(ClientComSpec.class);
	}

	default ClientServerInterface createClientServerInterface() {
		return make(ClientServerInterface.class);
	}

	default CommunicationConnector createCommunicationConnector() {
		return make(CommunicationConnector.class);
	}

	default CommunicationController createCommunicationController() {
		return make(CommunicationController.class);
	}

	default ComplexDeviceDriverComponentType createComplexDeviceDriverComponentType() {
		return make(ComplexDeviceDriverComponentType.class);
	}

	default ComponentPrototype createComponentPrototype() {
		return make(ComponentPrototype.class);
	}

	default DataElementPrototype createDataElementPrototype() {
		return make(DataElementPrototype.class);
	}

	default DelegationConnectorPrototype createDelegationConnectorPrototype() {
		return make(DelegationConnectorPrototype.class);
	}

	default DelegationConnectorPrototypeInnerPort createDelegationConnectorPrototypeInnerPort() {
		return make(DelegationConnectorPrototypeInnerPort.class);
	}

	default EcuAbstractionComponentType createEcuAbstractionComponentType() {
		return make(EcuAbstractionComponentType.class);
	}

	default EcuInstance createEcuInstance() {
		return make(EcuInstance.class);
	}

	default FlexrayCluster createFlexrayCluster() {
		return make(FlexrayCluster.class);
	}

	default FlexrayCommunicationController createFlexrayCommunicationController() {
		return make(FlexrayCommunicationController.class);
	}

	default IntegerType createIntegerType() {
		return make(IntegerType.class);
	}

	default InternalBehavior createInternalBehavior() {
		return make(InternalBehavior.class);
	}

	default LinCluster createLinCluster() {
		return make(LinCluster.class);
	}

	default LinMaster createLinMaster() {
		return make(LinMaster.class);
	}

	default ModeDeclaration createModeDeclaration() {
		return make(ModeDeclaration.class);
	}

	default ModeDeclarationGroupPrototype createModeDeclarationGroupPrototype() {
		return make(ModeDeclarationGroupPrototype.class);
	}

	default ModeDisablingDependency createModeDisablingDependency() {
		return make(ModeDisablingDependency.class);
	}

	default ModeDisablingDependencyDependentOnMode createModeDisablingDependencyDependentOnMode() {
		return make(ModeDisablingDependencyDependentOnMode.class);
	}

	default ModeSwitchEvent createModeSwitchEvent() {
		return make(ModeSwitchEvent.class);
	}

	default ModeSwitchEventMode createModeSwitchEventMode() {
		return make(ModeSwitchEventMode.class);
	}

	default OperationPrototype createOperationPrototype() {
		return make(OperationPrototype.class);
	}

	default PPortPrototype createPPortPrototype() {
		return make(PPortPrototype.class);
	}

	default PhysicalChannel createPhysicalChannel() {
		return make(PhysicalChannel.class);
	}

	default RPortPrototype createRPortPrototype() {
		return make(RPortPrototype.class);
	}

	default RunnableEntity createRunnableEntity() {
		return make(RunnableEntity.class);
	}

	default SenderReceiverInterface createSenderReceiverInterface() {
		return make(SenderReceiverInterface.class);
	}

	default SensorActuatorSoftwareComponentType createSensorActuatorSoftwareComponentType() {
		return make(SensorActuatorSoftwareComponentType.class);
	}

	default ServerComSpec createServerComSpec() {
		return make(ServerComSpec.class);
	}

	default ServiceComponentType createServiceComponentType() {
		return make(ServiceComponentType.class);
	}

	default UnqueuedReceiverComSpec createUnqueuedReceiverComSpec() {
		return make(UnqueuedReceiverComSpec.class);
	}

	default UnqueuedSenderComSpec createUnqueuedSenderComSpec() {
		return make(UnqueuedSenderComSpec.class);
	}
}
