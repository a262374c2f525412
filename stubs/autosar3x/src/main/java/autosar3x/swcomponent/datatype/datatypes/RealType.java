/* Stand-in for Artop's AUTOSAR 3.x metamodel: RealType (EMF). */
package autosar3x.swcomponent.datatype.datatypes;

public interface RealType extends Datatype {
}
