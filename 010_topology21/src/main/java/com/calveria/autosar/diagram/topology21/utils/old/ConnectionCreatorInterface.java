/*
 * Contract for an owner that supplies a creator element, shows it at a diagram point, hides it,
 * and answers creation requests.
 */
package com.calveria.autosar.diagram.topology21.utils.old;

import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;

public interface ConnectionCreatorInterface {
	
	public Element getCreatorElement();

	public void showCreator(float[] detectionPoint);

	public void hideCreator();

	public boolean connectionCreatorRequest(float[] detectionPoint, EditingContext context);

}
