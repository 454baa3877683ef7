/*
 * Process-wide publish-subscribe hub keyed by event-type strings: observers register per type, and
 * postEvent wraps the sender and attributes in an Event and calls each observer of that type in
 * registration order.
 */
package com.lormeren.appengine.eventdispatcher;

import com.lormeren.appengine.eventdispatcher.events.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers events synchronously on the posting thread. An observer is registered at most once per
 * event type, and one removed during a dispatch is not called afterwards.
 */
public class EventDispatcher {

    private static final EventDispatcher instance = new EventDispatcher();

    /**
     * Guarded by the instance lock; a type's list stays in the map even when it becomes empty.
     */
    private final Map<String, List<IEventObserver>> observers = new HashMap<>();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public synchronized void addObserver(String eventType, IEventObserver observer) {
        List<IEventObserver> list = observers.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(eventType, list);
        }
        // contains uses equals, so adding the same observer twice to one type has no effect.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(String eventType, IEventObserver observer) {
        List<IEventObserver> list = observers.get(eventType);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void postEvent(String eventType, Object sender) {
        postEvent(eventType, sender, null);
    }

    public void postEvent(String eventType, Object sender, Map<String, Object> attributes) {
        Event event = new Event(eventType, sender, attributes);
        // Observers are called on a snapshot and without the lock, so they can add or remove
        // observers or post further events without changing the list mid-loop.
        for (IEventObserver observer : copyOf(eventType)) {
            // Checked again for each observer, so one that an earlier observer removed in this
            // same dispatch is skipped.
            if (isRegistered(eventType, observer)) {
                observer.notifyEvent(event);
            }
        }
    }

    private synchronized List<IEventObserver> copyOf(String eventType) {
        List<IEventObserver> list = observers.get(eventType);
        return list == null ? new ArrayList<IEventObserver>() : new ArrayList<>(list);
    }

    private synchronized boolean isRegistered(String eventType, IEventObserver observer) {
        List<IEventObserver> list = observers.get(eventType);
        return list != null && list.contains(observer);
    }
}
