package com.google.firebase.components;

import java.util.Set;

/**
 * A container whose values come from its providers: c(Class) for one type, d(Class) for the set
 * of a type.
 */
public abstract class a_2 implements e {

    @Override
    public <T> T a(Class<T> type) {
        b.b.c.g.a_2<T> provider = c(type);
        return provider == null ? null : provider.get();
    }

    @Override
    public <T> Set<T> b(Class<T> type) {
        return d(type).get();
    }
}
