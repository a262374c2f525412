/* Stand-in for Artop's AUTOSAR 3.x metamodel: RecordType (EMF). */
package autosar3x.swcomponent.datatype.datatypes;

public interface RecordType extends Datatype {
}
