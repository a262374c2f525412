/* Stand-in for Artop's AUTOSAR 3.x metamodel: CalprmComponentType (EMF). */
package autosar3x.swcomponent.components;

public interface CalprmComponentType extends ComponentType {
}
