package com.google.firebase.components;

import java.util.Set;

/**
 * The container a component's factory receives: values and providers by type.
 */
public interface e {

    <T> T a(Class<T> type);

    <T> Set<T> b(Class<T> type);

    <T> b.b.c.g.a_2<T> c(Class<T> type);

    <T> b.b.c.g.a_2<Set<T>> d(Class<T> type);
}
