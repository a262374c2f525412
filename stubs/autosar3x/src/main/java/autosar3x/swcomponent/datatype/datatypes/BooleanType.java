/* Stand-in for Artop's AUTOSAR 3.x metamodel: BooleanType (EMF). */
package autosar3x.swcomponent.datatype.datatypes;

public interface BooleanType extends Datatype {
}
