/* Stand-in for Artop's AUTOSAR 3.x metamodel: LinMaster (EMF). */
package autosar3x.system.fibex.fibex4lin.lintopology;

public interface LinMaster extends LinCommunicationController {
}
