package com.google.firebase.components;

/**
 * Thrown when a component's dependencies can't be satisfied.
 */
public class t extends RuntimeException {

    public t(String message) {
        super(message);
    }
}
