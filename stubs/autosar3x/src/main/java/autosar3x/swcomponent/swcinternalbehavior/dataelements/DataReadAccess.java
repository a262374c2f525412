/* Stand-in for Artop's AUTOSAR 3.x metamodel: DataReadAccess (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.dataelements;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.instanceref.DataReadAccessDataElement;
import org.artop.aal.common.metamodel.Contained;

public interface DataReadAccess extends Identifiable {

	@Contained
	default DataReadAccessDataElement getDataElement() {
		return get(this, "dataElement");
	}

	default void setDataElement(DataReadAccessDataElement value) {
		set(this, "dataElement", value);
	}

	default RunnableEntity getRunnableEntity() {
		return get(this, "runnableEntity");
	}

	default void setRunnableEntity(RunnableEntity value) {
		set(this, "runnableEntity", value);
	}
}
