package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A component: the types it provides, its dependencies, when it starts and the factory that makes
 * its value.
 */
public final class d_2<T> {

    /** Made on first request. */
    public static final int LAZY = 0;
    /** Made when the runtime starts. */
    public static final int ALWAYS_EAGER = 1;
    /** Made when the runtime starts in the foreground. */
    public static final int EAGER_IN_FOREGROUND = 2;

    private final Set<Class<? super T>> types;
    private final Set<n> dependencies;
    private final int instantiation;
    private final boolean single;
    private final g<T> factory;

    /**
     * single is true for a component that provides one value of its types, false for one that adds
     * its value to the set of each type.
     */
    public d_2(Set<Class<? super T>> types, Set<n> dependencies, int instantiation, boolean single, g<T> factory) {
        this.types = Collections.unmodifiableSet(new HashSet<>(types));
        this.dependencies = Collections.unmodifiableSet(new HashSet<>(dependencies));
        this.instantiation = instantiation;
        this.single = single;
        this.factory = u.a(factory, "Null factory");
    }

    /**
     * A lazy component without dependencies that provides the given value under its types.
     */
    @SafeVarargs
    public static <T> d_2<T> a(T value, Class<T> type, Class<? super T>... moreTypes) {
        Set<Class<? super T>> types = new HashSet<>(Arrays.asList(moreTypes));
        types.add(type);
        return new d_2<>(types, Collections.<n>emptySet(), LAZY, true, (g<T>) ValueFactory.create(value));
    }

    public Set<n> a() {
        return dependencies;
    }

    public g<T> b() {
        return factory;
    }

    public Set<Class<? super T>> c() {
        return types;
    }

    public boolean e() {
        return instantiation == ALWAYS_EAGER;
    }

    public boolean f() {
        return instantiation == EAGER_IN_FOREGROUND;
    }

    public boolean g() {
        return single;
    }

    @Override
    public String toString() {
        return "Component" + types;
    }
}
