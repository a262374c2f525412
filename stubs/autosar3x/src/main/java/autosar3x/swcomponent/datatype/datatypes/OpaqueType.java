/* Stand-in for Artop's AUTOSAR 3.x metamodel: OpaqueType (EMF). */
package autosar3x.swcomponent.datatype.datatypes;

public interface OpaqueType extends Datatype {
}
