package com.google.firebase.components;

import java.util.Set;

/**
 * The container a component's factory gets: it answers from the runtime, and only for the types
 * that the component declares as dependencies.
 */
final class RestrictedContainer extends a_2 {

    private final d_2<?> component;
    private final e runtime;

    RestrictedContainer(d_2<?> component, e runtime) {
        this.component = component;
        this.runtime = runtime;
    }

    private void checkDeclared(Class<?> type) {
        for (n dependency : component.a()) {
            if (dependency.a() == type) {
                return;
            }
        }
        throw new IllegalArgumentException(String.format("Attempting to request an undeclared dependency %s.", type));
    }

    @Override
    public <T> b.b.c.g.a_2<T> c(Class<T> type) {
        checkDeclared(type);
        return runtime.c(type);
    }

    @Override
    public <T> b.b.c.g.a_2<Set<T>> d(Class<T> type) {
        checkDeclared(type);
        return runtime.d(type);
    }
}
