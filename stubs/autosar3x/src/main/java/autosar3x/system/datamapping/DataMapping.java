/* Stand-in for Artop's AUTOSAR 3.x metamodel: DataMapping (EMF). */
package autosar3x.system.datamapping;

import autosar3x.genericstructure.infrastructure.ARObject;

public interface DataMapping extends ARObject {
}
