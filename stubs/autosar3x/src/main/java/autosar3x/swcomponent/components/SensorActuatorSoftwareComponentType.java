/* Stand-in for Artop's AUTOSAR 3.x metamodel: SensorActuatorSoftwareComponentType (EMF). */
package autosar3x.swcomponent.components;

public interface SensorActuatorSoftwareComponentType extends AtomicSoftwareComponentType {
}
