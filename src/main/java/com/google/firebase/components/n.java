package com.google.firebase.components;

/**
 * A component's dependency on a type, required or optional.
 */
public final class n {

    private final Class<?> type;
    private final boolean required;

    public n(Class<?> type, boolean required) {
        this.type = u.a(type, "Null dependency interface.");
        this.required = required;
    }

    public Class<?> a() {
        return type;
    }

    public boolean c() {
        return required;
    }
}
