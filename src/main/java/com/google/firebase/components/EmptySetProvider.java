/*
 * Wraps Collections.emptySet() as a provider, so every get() returns the same shared immutable
 * empty set, built through create().
 */
package com.google.firebase.components;

import java.util.Collections;

/**
 * Provides the empty set.
 */
final class EmptySetProvider implements b.b.c.g.a_2 {

    private EmptySetProvider() {
    }

    public static b.b.c.g.a_2 create() {
        return new EmptySetProvider();
    }

    @Override
    public Object get() {
        return Collections.emptySet();
    }
}
