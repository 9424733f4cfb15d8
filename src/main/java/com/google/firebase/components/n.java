package com.google.firebase.components;

/**
 * A component's dependency on a type, required or optional.
 */
public final class n {

    private final Class<?> a;
    private final boolean b;

    public n(Class<?> type, boolean required) {
        this.a = u.a(type, "Null dependency interface.");
        this.b = required;
    }

    public Class<?> a() {
        return a;
    }

    public boolean c() {
        return b;
    }
}
