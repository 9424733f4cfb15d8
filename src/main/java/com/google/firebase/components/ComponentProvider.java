package com.google.firebase.components;

final class ComponentProvider implements b.b.c.g.a_2 {

    private final l runtime;
    private final d_2 component;

    private ComponentProvider(l runtime, d_2 component) {
        this.runtime = runtime;
        this.component = component;
    }

    public static b.b.c.g.a_2 create(l runtime, d_2 component) {
        return new ComponentProvider(runtime, component);
    }

    /**
     * Each call goes through l.createInstance, which builds the value via the component's b() with
     * a new RestrictedContainer.
     */
    @Override
    public Object get() {
        return l.createInstance(runtime, component);
    }
}
