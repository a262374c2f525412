/* Stand-in for the host product's (AUTOSAR Builder) software explorer: an atomic component type item, giving it an internal
 * behavior (3.x; the 2.1 item inherits it, both metamodels having the same features). */
package com.calveria.ab.aat30.ui.mainBrowser.software;

import com.calveria.ab.common.utils.ModelUtil;
import com.calveria.ab.host.ExplorerItem;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.LabelProvider;

public class AtomicComponentTypeAtomicComponentsItem extends ExplorerItem {
	/** A new internal behavior, in the component's package, for the component. */
	public void createInternalBehavior(EObject component) {
		EObject behavior = create(component.eContainer(), "InternalBehavior", dialogUtil.print(component) + "_InternalBehavior");
		if (behavior != null) {
			setComponent(behavior, component);
		}
	}

	/** Makes the internal behavior the user picks (among the model's) the component's. */
	public void associateInternalBehavior(EObject component) {
		List<Object> picked = dialogUtil.inputfrommlistp(ModelUtil.allOf(component, "InternalBehavior"), "Associate Internal Behavior to " + dialogUtil.print(component),
				new LabelProvider() {
					@Override
					public String getText(Object element) {
						return dialogUtil.print(element);
					}
				});
		if (!picked.isEmpty()) {
			setComponent((EObject) picked.get(0), component);
		}
	}

	private static void setComponent(EObject behavior, EObject component) {
		write(behavior, "Associate Internal Behavior", () -> behavior.eSet(behavior.eClass().getEStructuralFeature("component"), component));
	}
}
