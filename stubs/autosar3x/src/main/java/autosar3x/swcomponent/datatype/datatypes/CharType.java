/* Stand-in for Artop's AUTOSAR 3.x metamodel: CharType (EMF). */
package autosar3x.swcomponent.datatype.datatypes;

public interface CharType extends Datatype {
}
