package com.google.firebase.components;

import java.util.Set;

final class j implements b.b.c.g.a_2 {

    private final Set a;

    private j(Set providers) {
        this.a = providers;
    }

    public static b.b.c.g.a_2 a(Set providers) {
        return new j(providers);
    }

    /**
     * Each call collects the current get() of every provider into a new unmodifiable set.
     */
    @Override
    public Object get() {
        return l.access$1300(a);
    }
}
