/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.dataelements.DataWriteAccess), built on EMF. */
package autosar21.swcomponent.internalbehavior.dataelements;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.internalbehavior.RunnableEntity;
import autosar21.swcomponent.internalbehavior.dataelements.instanceref.DataWriteAccessDataElement;
import org.artop.aal.common.metamodel.Contained;

public interface DataWriteAccess extends Identifiable {

	@Contained
	default DataWriteAccessDataElement getDataElement() {
		return get(this, "dataElement");
	}

	default void setDataElement(DataWriteAccessDataElement value) {
		set(this, "dataElement", value);
	}

	default RunnableEntity getRunnableEntity() {
		return get(this, "runnableEntity");
	}

	default void setRunnableEntity(RunnableEntity value) {
		set(this, "runnableEntity", value);
	}
}
