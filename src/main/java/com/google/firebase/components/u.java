/*
 * Null checks that return their argument, so callers such as the d_2 and n constructors check and
 * assign in one expression; null throws NullPointerException.
 */
package com.google.firebase.components;

/**
 * Null checks that return their argument.
 */
public final class u {

    private u() {
    }

    public static <T> T a(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T a(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
