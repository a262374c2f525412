/* Stand-in for Artop's AUTOSAR 3.x metamodel: ApplicationSoftwareComponentType (EMF). */
package autosar3x.swcomponent.components;

public interface ApplicationSoftwareComponentType extends AtomicSoftwareComponentType {
}
