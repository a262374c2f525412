/* Stand-in for Artop's AUTOSAR 3.x metamodel: TimingEvent (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents;

public interface TimingEvent extends RTEEvent {
}
