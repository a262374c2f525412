/* Stand-in for EMF Transaction's NotificationFilter: a predicate on notifications, combinable with and/or. */
package org.eclipse.emf.transaction;

import java.util.function.Predicate;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClassifier;

public class NotificationFilter {

	static final NotificationFilter NOT_TOUCH = new NotificationFilter(n -> !n.isTouch());

	private final Predicate<Notification> predicate;

	/**
	 * Private: unlike EMF Transaction's abstract class, this stub cannot be subclassed.
	 */
	private NotificationFilter(Predicate<Notification> predicate) {
		this.predicate = predicate;
	}

	public static NotificationFilter createEventTypeFilter(int eventType) {
		return new NotificationFilter(n -> n.getEventType() == eventType);
	}

	/** Notifications of the feature with this id of the given type, by notifiers of that type. */
	public static NotificationFilter createFeatureFilter(EClassifier type, int featureId) {
		return new NotificationFilter(n -> type.isInstance(n.getNotifier())
				&& n.getFeatureID(type.getInstanceClass()) == featureId);
	}

	public boolean matches(Notification notification) {
		return predicate.test(notification);
	}

	public NotificationFilter and(NotificationFilter other) {
		return new NotificationFilter(predicate.and(other.predicate));
	}

	public NotificationFilter or(NotificationFilter other) {
		return new NotificationFilter(predicate.or(other.predicate));
	}
}
