package com.google.firebase.components;

/**
 * Always returns the object given at creation; each call first passes it with the container to
 * d_2.access$1300.
 */
final class b_2 implements g {

    private final Object a;

    private b_2(Object value) {
        this.a = value;
    }

    public static g a(Object value) {
        return new b_2(value);
    }

    @Override
    public Object a(e container) {
        Object instance = a;
        d_2.access$1300(instance, container);
        return instance;
    }
}
