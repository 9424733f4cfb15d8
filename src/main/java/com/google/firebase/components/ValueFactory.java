/*
 * Adapts a fixed object to the factory interface g, so d_2.a can register an existing value; the
 * container argument is never read.
 */
package com.google.firebase.components;

/**
 * Always returns the object given at creation.
 */
final class ValueFactory implements g {

    private final Object value;

    private ValueFactory(Object value) {
        this.value = value;
    }

    public static g create(Object value) {
        return new ValueFactory(value);
    }

    @Override
    public Object a(e container) {
        return value;
    }
}
