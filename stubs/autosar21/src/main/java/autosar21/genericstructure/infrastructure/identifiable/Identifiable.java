/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.genericstructure.infrastructure.identifiable.Identifiable), built on EMF. */
package autosar21.genericstructure.infrastructure.identifiable;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.ARObject;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

public interface Identifiable extends ARObject {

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

	/**
	 * The stub types adminData, desc and longName as its own Documentation, unlike Artop, whose
	 * Identifiable types them as AdminData and as multi-language overview paragraph and long name
	 * classes.
	 */
	@Contained
	default Documentation getAdminData() {
		return get(this, "adminData");
	}

	default void setAdminData(Documentation value) {
		set(this, "adminData", value);
	}

	default String getChecksum() {
		return get(this, "checksum");
	}

	default void setChecksum(String value) {
		set(this, "checksum", value);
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

	default String getTimestamp() {
		return get(this, "timestamp");
	}

	default void setTimestamp(String value) {
		set(this, "timestamp", value);
	}

	default String getUuid() {
		return get(this, "uuid");
	}

	default void setUuid(String value) {
		set(this, "uuid", value);
	}

	default EMap<String, EObject> getExtensions() {
		return get(this, "extensions");
	}
}
