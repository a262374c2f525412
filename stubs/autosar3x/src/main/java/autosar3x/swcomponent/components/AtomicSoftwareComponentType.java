/* Stand-in for Artop's AUTOSAR 3.x metamodel: AtomicSoftwareComponentType (EMF). */
package autosar3x.swcomponent.components;

public interface AtomicSoftwareComponentType extends ComponentType {
}
