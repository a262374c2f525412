/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.datatype.datatypes.CharType), built on EMF. */
package autosar21.swcomponent.datatype.datatypes;

public interface CharType extends Datatype {
}
