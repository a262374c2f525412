/* Stand-in for the host product's (AUTOSAR Builder) software explorer (2.1): the 3.x AtomicComponentTypeAtomicComponentsItem's operations (same features in both metamodels). */
package com.calveria.ab.aat21.ui.mainBrowser.software;

public class AtomicComponentTypeAtomicComponentsItem extends com.calveria.ab.aat30.ui.mainBrowser.software.AtomicComponentTypeAtomicComponentsItem {
}
