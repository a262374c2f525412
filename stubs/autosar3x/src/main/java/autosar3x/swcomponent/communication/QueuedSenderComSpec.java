/* Stand-in for Artop's AUTOSAR 3.x metamodel: QueuedSenderComSpec (EMF). */
package autosar3x.swcomponent.communication;

public interface QueuedSenderComSpec extends SenderComSpec {
}
