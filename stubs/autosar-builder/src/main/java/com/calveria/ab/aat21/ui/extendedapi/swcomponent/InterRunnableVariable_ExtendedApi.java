/* Stand-in for AUTOSAR Builder's model service InterRunnableVariable_ExtendedApi (AUTOSAR 2.1): the 3.x service's operations (same features in both metamodels). */
package com.calveria.ab.aat21.ui.extendedapi.swcomponent;

public final class InterRunnableVariable_ExtendedApi extends com.calveria.ab.common30.ui.extendedapi.swcomponent.InterRunnableVariable_ExtendedApi {
	private InterRunnableVariable_ExtendedApi() {
	}
}
