package org.event;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for the event bus: keeps the registered subscribers. */
public class EventRegistry {

	private static final Set<Object> subscribers = new LinkedHashSet<Object>();

	public static synchronized void register(Object subscriber) {
		subscribers.add(subscriber);
	}

	public static synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}
}
