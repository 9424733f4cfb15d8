package com.google.firebase.components;

import java.util.Map;

final class q implements Runnable {

    private final Map.Entry b;
    private final b.b.c.e.a_2 c;

    private q(Map.Entry entry, b.b.c.e.a_2 event) {
        this.b = entry;
        this.c = event;
    }

    public static Runnable a(Map.Entry entry, b.b.c.e.a_2 event) {
        return new q(entry, event);
    }

    /**
     * Hands the event to the handler held as the entry's key; r runs this on the entry's executor.
     */
    @Override
    public void run() {
        r.access$1200(b, c);
    }
}
