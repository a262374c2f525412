/* Stand-in for the maker's AUTOSAR 3.x edition script utilities: finding a component type's internal behaviour and moving the
 * references to a component type onto its replacement. */
package util;

import autosar3x.swcomponent.components.AtomicSoftwareComponentType;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import com.calveria.ecl.pluglet.scripting.iscript.IScript;
import java.util.Collection;
import java.util.List;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature.Setting;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

/** Loaded as the script of the "editionutils" script project (plugin.xml), which the diagrams look for. */
public final class EditionScriptsUtil30 implements IScript {
	public EditionScriptsUtil30() {
	}

	/** The references to the object within its resource set (or resource, or containment tree). */
	private static Collection<Setting> usages(EObject object) {
		Resource resource = object.eResource();
		Notifier scope = resource == null ? EcoreUtil.getRootContainer(object) : resource.getResourceSet() != null ? resource.getResourceSet() : resource;
		return EcoreUtil.UsageCrossReferencer.find(object, List.of(scope));
	}

	private static void replace(EObject oldObject, EObject newObject, Class<?> holder) {
		for (Setting setting : usages(oldObject)) {
			if (holder.isInstance(setting.getEObject())) {
				setting.set(newObject);
			}
		}
	}

	/** Makes the component prototypes typed by the old component type typed by the new one. */
	public static void updatePrototypes(AtomicSoftwareComponentType oldSwc, AtomicSoftwareComponentType newSwc) {
		replace(oldSwc, newSwc, ComponentPrototype.class);
	}

	/** Makes the internal behaviours of the old component type those of the new one. */
	public static void updateInternalBehaviors(AtomicSoftwareComponentType oldSwc, AtomicSoftwareComponentType newSwc) {
		replace(oldSwc, newSwc, InternalBehavior.class);
	}

	public static InternalBehavior findInternalBehaviorOfAtomic(AtomicSoftwareComponentType swc) {
		for (Setting setting : usages(swc)) {
			if (setting.getEObject() instanceof InternalBehavior behavior) {
				return behavior;
			}
		}
		return null;
	}
}
