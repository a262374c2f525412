/* Stand-in for Artop's AUTOSAR 3.x metamodel: StringType (EMF). */
package autosar3x.swcomponent.datatype.datatypes;

public interface StringType extends Datatype {
}
