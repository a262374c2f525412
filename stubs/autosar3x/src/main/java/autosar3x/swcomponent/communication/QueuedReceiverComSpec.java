/* Stand-in for Artop's AUTOSAR 3.x metamodel: QueuedReceiverComSpec (EMF). */
package autosar3x.swcomponent.communication;

public interface QueuedReceiverComSpec extends ReceiverComSpec {
}
