/* Stand-in for Artop's AUTOSAR 3.x metamodel: ServiceComponentType (EMF). */
package autosar3x.swcomponent.components;

public interface ServiceComponentType extends AtomicSoftwareComponentType {
}
