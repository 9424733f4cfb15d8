package com.google.firebase.components;

import java.util.Set;

/**
 * The container a component's factory gets: it answers from the runtime, and only for the types
 * that the component declares as dependencies.
 */
final class v extends a_2 {

    private final d_2<?> a;
    private final e b;

    v(d_2<?> component, e runtime) {
        this.a = component;
        this.b = runtime;
    }

    private void e(Class<?> type) {
        for (n dependency : a.a()) {
            if (dependency.a() == type) {
                return;
            }
        }
        throw new IllegalArgumentException(String.format("Attempting to request an undeclared dependency %s.", type));
    }

    @Override
    public <T> b.b.c.g.a_2<T> c(Class<T> type) {
        e(type);
        return b.c(type);
    }

    @Override
    public <T> b.b.c.g.a_2<Set<T>> d(Class<T> type) {
        e(type);
        return b.d(type);
    }
}
