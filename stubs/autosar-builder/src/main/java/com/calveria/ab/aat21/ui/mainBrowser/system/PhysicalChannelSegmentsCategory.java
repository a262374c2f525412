/* Stand-in for the host product's (AUTOSAR Builder) system explorer (2.1): the physical medium segments category of a physical channel (the diagram subclasses it). */
package com.calveria.ab.aat21.ui.mainBrowser.system;

import com.calveria.ab.host.ExplorerItem;

public class PhysicalChannelSegmentsCategory extends ExplorerItem {

}
