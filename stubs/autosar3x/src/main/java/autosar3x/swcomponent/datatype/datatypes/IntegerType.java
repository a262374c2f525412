/* Stand-in for Artop's AUTOSAR 3.x metamodel: IntegerType (EMF). */
package autosar3x.swcomponent.datatype.datatypes;

public interface IntegerType extends Datatype {
}
