/*
 * Builds a container from a component list: the event bus r goes in first, then each registrar's
 * getComponents(), then the non-null extra components, and the whole list is checked by
 * CycleDetector before each component gets a Lazy around ComponentProvider.create. Components
 * whose g() is true are indexed by each type in c() for lookup through c(Class), while the rest
 * are grouped by type into set providers for d(Class). Calling a(boolean) forces the chosen
 * providers and then releases the events the bus queued until then.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class l extends a_2 {

    private static final b.b.c.g.a_2<Set<Object>> EMPTY_SET_PROVIDER = EmptySetProvider.create();
    /**
     * A HashMap, so the later loops walk components in hash order, not in list order.
     */
    private final Map<d_2<?>, Lazy<?>> componentProviders = new HashMap<>();
    private final Map<Class<?>, Lazy<?>> instanceProviders = new HashMap<>();
    private final r eventBus;
    /**
     * Holds entries only for types that at least one component with g() false lists.
     */
    private final Map<Class<?>, Lazy<Set<?>>> setProviders = new HashMap<>();

    public l(Executor executor, Iterable<h> registrars, d_2<?>... extraComponents) {
        this.eventBus = new r(executor);
        List<d_2<?>> components = new ArrayList<>();
        // the event bus is registered as a component under both of its interfaces
        components.add(d_2.a(this.eventBus, r.class, b.b.c.e.d_2.class, b.b.c.e.c_2.class));
        Iterator<h> registrarIterator = registrars.iterator();
        while (registrarIterator.hasNext()) {
            components.addAll(registrarIterator.next().getComponents());
        }
        // Only extra components are null-checked; registrar components are added as returned.
        for (d_2 component : extraComponents) {
            if (component != null) {
                components.add(component);
            }
        }
        // Runs before any provider is built, so a cycle stops construction with nothing created.
        CycleDetector.detect(components);
        Iterator<d_2<?>> componentIterator = components.iterator();
        while (componentIterator.hasNext()) {
            d_2<?> component = componentIterator.next();
            this.componentProviders.put(component, new Lazy<>(ComponentProvider.create(this, component)));
        }
        // mapInstanceProviders() fills instanceProviders and then runs checkRequiredDependencies(),
        // which reads it, so mapInstanceProviders() must come first.
        mapInstanceProviders();
        mapSetProviders();
    }

    static Object createInstance(l runtime, d_2 component) {
        return component.b().a(new RestrictedContainer(component, runtime));
    }

    /**
     * Calls get() on every provider, so equal results collapse; two providers returning the same
     * object give a one-element set.
     */
    static Set collectValues(Set providers) {
        Set values = new HashSet<>();
        for (Lazy provider : (Set<Lazy>) providers) {
            values.add(provider.get());
        }
        return Collections.unmodifiableSet(values);
    }

    private void mapInstanceProviders() {
        for (Map.Entry<d_2<?>, Lazy<?>> entry : this.componentProviders.entrySet()) {
            d_2<?> component = entry.getKey();
            if (component.g()) {
                Lazy<?> provider = entry.getValue();
                Iterator it = component.c().iterator();
                while (it.hasNext()) {
                    // If two components with g() true list one type, the one met later in map
                    // order replaces the other.
                    this.instanceProviders.put((Class) it.next(), provider);
                }
            }
        }
        // Must run after instanceProviders is filled, or every required dependency would look
        // unsatisfied.
        checkRequiredDependencies();
    }

    private void mapSetProviders() {
        // A per-type HashSet of providers, used only to build setProviders.
        Map<Class<?>, Set<Lazy<?>>> providersByType = new HashMap<>();
        for (Map.Entry<d_2<?>, Lazy<?>> entry : this.componentProviders.entrySet()) {
            d_2<?> component = entry.getKey();
            if (!component.g()) {
                Lazy<?> provider = entry.getValue();
                Iterator it = component.c().iterator();
                while (it.hasNext()) {
                    Class type = (Class) it.next();
                    if (!providersByType.containsKey(type)) {
                        providersByType.put(type, new HashSet<>());
                    }
                    providersByType.get(type).add(provider);
                }
            }
        }
        for (Map.Entry<Class<?>, Set<Lazy<?>>> entry : providersByType.entrySet()) {
            this.setProviders.put(entry.getKey(), new Lazy<>(SetProvider.create(entry.getValue())));
        }
    }

    private void checkRequiredDependencies() {
        for (d_2<?> component : this.componentProviders.keySet()) {
            for (n dependency : component.a()) {
                // Only dependencies with c() true are checked, and only against instanceProviders;
                // the set providers are not consulted.
                if (dependency.c() && !this.instanceProviders.containsKey(dependency.a())) {
                    // Thrown from the constructor, so no container is returned.
                    throw new t(String.format("Unsatisfied dependency for component %s: %s", component, dependency.a()));
                }
            }
        }
    }

    public void a(boolean appInForeground) {
        for (Map.Entry<d_2<?>, Lazy<?>> entry : this.componentProviders.entrySet()) {
            d_2<?> component = entry.getKey();
            Lazy<?> provider = entry.getValue();
            // For example, with e() false, f() true and appInForeground false, the provider is not
            // forced.
            if (component.e() || (component.f() && appInForeground)) {
                provider.get();
            }
        }
        // After this, pendingEvents in r is null, so later events go straight to handlers and a
        // second call publishes nothing.
        this.eventBus.publishPendingEvents();
    }

    @Override
    public <T> b.b.c.g.a_2<T> c(Class<T> type) {
        u.a(type, "Null interface requested.");
        // Gives null for a type that no component with g() true lists, unlike d(Class).
        return (b.b.c.g.a_2<T>) this.instanceProviders.get(type);
    }

    @Override
    public <T> b.b.c.g.a_2<Set<T>> d(Class<T> type) {
        Lazy provider = this.setProviders.get(type);
        if (provider != null) {
            return provider;
        }
        // Types without any set provider share the one static empty-set provider.
        return (b.b.c.g.a_2<Set<T>>) (b.b.c.g.a_2) EMPTY_SET_PROVIDER;
    }
}
