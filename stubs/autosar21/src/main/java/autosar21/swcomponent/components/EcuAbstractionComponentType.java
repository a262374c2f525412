/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.components.EcuAbstractionComponentType), built on EMF. */
package autosar21.swcomponent.components;

public interface EcuAbstractionComponentType extends AtomicSoftwareComponentType {
}
