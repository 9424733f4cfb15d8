package com.google.firebase.components;

/**
 * Asks its delegate once, on the first get(), and keeps the value.
 */
class Lazy<T> implements b.b.c.g.a_2<T> {

    private static final Object UNINITIALIZED = new Object();
    private volatile Object value = UNINITIALIZED;
    private volatile b.b.c.g.a_2<T> delegate;

    Lazy(b.b.c.g.a_2<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T get() {
        Object result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    value = result;
                    // the delegate is not needed any more
                    delegate = null;
                }
            }
        }
        return (T) result;
    }
}
