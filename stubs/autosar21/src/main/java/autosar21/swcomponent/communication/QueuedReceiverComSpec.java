/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.communication.QueuedReceiverComSpec), built on EMF. */
package autosar21.swcomponent.communication;

public interface QueuedReceiverComSpec extends ReceiverComSpec {
}
