/* Stand-in for Artop's AUTOSAR 3.x metamodel: ArrayType (EMF). */
package autosar3x.swcomponent.datatype.datatypes;

public interface ArrayType extends Datatype {
}
