/* Stand-in for Artop's AUTOSAR 3.x metamodel: EcuAbstractionComponentType (EMF). */
package autosar3x.swcomponent.components;

public interface EcuAbstractionComponentType extends AtomicSoftwareComponentType {
}
