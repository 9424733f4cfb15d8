package com.google.firebase.components;

/**
 * Asks its delegate once, on the first get(), and keeps the value.
 */
class s<T> implements b.b.c.g.a_2<T> {

    private static final Object a = new Object();
    private volatile Object b = a;
    private volatile b.b.c.g.a_2<T> c;

    s(b.b.c.g.a_2<T> delegate) {
        this.c = delegate;
    }

    @Override
    public T get() {
        Object value = b;
        if (value == a) {
            synchronized (this) {
                value = b;
                if (value == a) {
                    value = c.get();
                    b = value;
                    // the delegate is not needed any more
                    c = null;
                }
            }
        }
        return (T) value;
    }
}
