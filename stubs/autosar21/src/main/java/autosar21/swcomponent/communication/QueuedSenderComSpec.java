/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.communication.QueuedSenderComSpec), built on EMF. */
package autosar21.swcomponent.communication;

public interface QueuedSenderComSpec extends SenderComSpec {
}
