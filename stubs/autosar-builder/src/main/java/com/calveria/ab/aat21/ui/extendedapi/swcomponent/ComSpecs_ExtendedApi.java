/* Stand-in for AUTOSAR Builder's model service ComSpecs_ExtendedApi (AUTOSAR 2.1): the 3.x service's operation (it handles 2.1's data element references). */
package com.calveria.ab.aat21.ui.extendedapi.swcomponent;

public final class ComSpecs_ExtendedApi extends com.calveria.ab.common30.ui.extendedapi.swcomponent.ComSpecs_ExtendedApi {
	private ComSpecs_ExtendedApi() {
	}
}
