/* Stand-in for Artop's AUTOSAR 3.x metamodel: Identifiable (EMF). */
package autosar3x.genericstructure.infrastructure.identifiable;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

import autosar3x.genericstructure.infrastructure.ARObject;
import org.artop.aal.common.metamodel.Contained;
import gautosar.ggenericstructure.ginfrastructure.GIdentifiable;

public interface Identifiable extends ARObject, GIdentifiable {

	/** The content of adminData, desc and longName: a type of its own, so that no other model object fits these features. */
	interface Documentation extends EObject {
	}

	default String getShortName() {
		return get(this, "shortName");
	}

	default void setShortName(String value) {
		set(this, "shortName", value);
	}

	default String getCategory() {
		return get(this, "category");
	}

	default void setCategory(String value) {
		set(this, "category", value);
	}

	default String getUuid() {
		return get(this, "uuid");
	}

	default void setUuid(String value) {
		set(this, "uuid", value);
	}

	default String getChecksum() {
		return get(this, "checksum");
	}

	default void setChecksum(String value) {
		set(this, "checksum", value);
	}

	default String getTimestamp() {
		return get(this, "timestamp");
	}

	default void setTimestamp(String value) {
		set(this, "timestamp", value);
	}

	/**
	 * The stub gives adminData, desc and longName the same stub-only Documentation type, while
	 * Artop's Identifiable gives each of these three features its own metamodel class.
	 */
	@Contained
	default Documentation getAdminData() {
		return get(this, "adminData");
	}

	default void setAdminData(Documentation value) {
		set(this, "adminData", value);
	}

	@Contained
	default Documentation getDesc() {
		return get(this, "desc");
	}

	default void setDesc(Documentation value) {
		set(this, "desc", value);
	}

	@Contained
	default Documentation getLongName() {
		return get(this, "longName");
	}

	default void setLongName(Documentation value) {
		set(this, "longName", value);
	}

	default EMap<String, EObject> getExtensions() {
		return get(this, "extensions");
	}

	default EMap<String, EObject> gGetExtensions() {
		return getExtensions();
	}
}
