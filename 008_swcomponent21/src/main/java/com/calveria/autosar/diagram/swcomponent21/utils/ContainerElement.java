/*
 * Describes a visible box element that can nest: it lists SubElement children, carries its own
 * ABElementProperties and reports the ContainerElement that encloses it.
 */
package com.calveria.autosar.diagram.swcomponent21.utils;

import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.swcomponent21.elements.SubElement;
import com.calveria.swt.diagrams.Element;

import java.util.List;

public interface ContainerElement extends Element, BoxElement {

	boolean isVisible();

	public List<SubElement> getSubContainerElements();

	public ABElementProperties getContainerProperties();

	ContainerElement getParent();

}
