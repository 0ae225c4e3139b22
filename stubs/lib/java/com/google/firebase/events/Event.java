// Stand-in for Firebase's Event.
package com.google.firebase.events;

public final class Event<T> {
    private final T payload;

    /**
     * Firebase's Event also takes and returns its Class type, but this one holds only the payload.
     */
    public Event(T payload) {
        this.payload = payload;
    }

    public T getPayload() {
        return payload;
    }
}
