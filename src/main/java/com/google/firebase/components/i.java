package com.google.firebase.components;

final class i implements b.b.c.g.a_2 {

    private final l a;
    private final d_2 b;

    private i(l runtime, d_2 component) {
        this.a = runtime;
        this.b = component;
    }

    public static b.b.c.g.a_2 a(l runtime, d_2 component) {
        return new i(runtime, component);
    }

    /**
     * Each call goes through l.access$1200, which builds the value via the component's b() with a
     * new v.
     */
    @Override
    public Object get() {
        return l.access$1200(a, b);
    }
}
