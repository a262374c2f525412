/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.components.SensorActuatorSoftwareComponentType), built on EMF. */
package autosar21.swcomponent.components;

public interface SensorActuatorSoftwareComponentType extends AtomicSoftwareComponentType {
}
