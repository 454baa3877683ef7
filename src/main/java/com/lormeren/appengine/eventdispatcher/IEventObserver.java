/*
 * Contract for receiving an Event; implementers get each one through notifyEvent.
 */
package com.lormeren.appengine.eventdispatcher;

import com.lormeren.appengine.eventdispatcher.events.Event;

public interface IEventObserver {
    void notifyEvent(Event event);
}
