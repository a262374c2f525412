/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.datatype.datatypes.RecordType), built on EMF. */
package autosar21.swcomponent.datatype.datatypes;

public interface RecordType extends Datatype {
}
