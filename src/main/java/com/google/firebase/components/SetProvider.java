/*
 * Answers each get() by passing the set it was created with to l.collectValues; it caches nothing
 * between calls.
 */
package com.google.firebase.components;

import java.util.Set;

final class SetProvider implements b.b.c.g.a_2 {

    private final Set providers;

    private SetProvider(Set providers) {
        this.providers = providers;
    }

    public static b.b.c.g.a_2 create(Set providers) {
        return new SetProvider(providers);
    }

    @Override
    public Object get() {
        return l.collectValues(providers);
    }
}
