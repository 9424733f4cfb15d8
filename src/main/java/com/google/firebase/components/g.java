package com.google.firebase.components;

/**
 * Makes a component's value from the container it is given.
 */
public interface g<T> {

    T a(e container);
}
