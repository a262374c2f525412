/* Stand-in for Artop's AUTOSAR 3.x metamodel: ModeSwitchedAckEvent (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents;

public interface ModeSwitchedAckEvent extends RTEEvent {
}
