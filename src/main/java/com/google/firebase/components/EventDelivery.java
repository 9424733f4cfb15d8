/*
 * Packs a map entry and an event into a Runnable; each run() passes that same pair to r.deliver,
 * and no result is kept.
 */
package com.google.firebase.components;

import java.util.Map;

final class EventDelivery implements Runnable {

    private final Map.Entry entry;
    private final b.b.c.e.a_2 event;

    private EventDelivery(Map.Entry entry, b.b.c.e.a_2 event) {
        this.entry = entry;
        this.event = event;
    }

    public static Runnable create(Map.Entry entry, b.b.c.e.a_2 event) {
        return new EventDelivery(entry, event);
    }

    @Override
    public void run() {
        r.deliver(entry, event);
    }
}
