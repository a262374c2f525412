/* Stand-in for Artop's AUTOSAR 3.x metamodel: ComplexDeviceDriverComponentType (EMF). */
package autosar3x.swcomponent.components;

public interface ComplexDeviceDriverComponentType extends AtomicSoftwareComponentType {
}
