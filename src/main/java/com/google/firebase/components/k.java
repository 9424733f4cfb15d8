package com.google.firebase.components;

import java.util.Collections;

/**
 * Provides the empty set.
 */
final class k implements b.b.c.g.a_2 {

    private k() {
    }

    public static b.b.c.g.a_2 a() {
        return new k();
    }

    @Override
    public Object get() {
        return Collections.emptySet();
    }
}
