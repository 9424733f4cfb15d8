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

    /**
     * Returned by d() for any type that no component with g() false declares.
     */
    private static final b.b.c.g.a_2<Set<Object>> e = k.a();
    private final Map<d_2<?>, s<?>> a = new HashMap<>();
    private final Map<Class<?>, s<?>> b = new HashMap<>();
    private final r d;
    private final Map<Class<?>, s<Set<?>>> c = new HashMap<>();

    public l(Executor executor, Iterable<h> registrars, d_2<?>... extraComponents) {
        this.d = new r(executor);
        List components = new ArrayList<>();
        // the event bus is registered as a component under both of its interfaces
        components.add(d_2.a(this.d, r.class, new Class[]{b.b.c.e.d_2.class, b.b.c.e.c_2.class}));
        Iterator registrarIterator = registrars.iterator();
        while (registrarIterator.hasNext()) {
            components.addAll(((h) registrarIterator.next()).getComponents());
        }
        for (d_2 component : extraComponents) {
            // Null extra components are skipped.
            if (component != null) {
                components.add(component);
            }
        }
        // Runs on the full list, including the event bus and the extras, before any provider is
        // created.
        m.a(components);
        Iterator componentIterator = components.iterator();
        while (componentIterator.hasNext()) {
            d_2 component = (d_2) componentIterator.next();
            // One provider per component; the maps built below share these same provider objects.
            this.a.put(component, new s<>(i.a(this, component)));
        }
        // a() fills b and then runs c(), which reads b, so a() must come first.
        a();
        b();
    }

    static Object access$1200(l runtime, d_2 component) {
        return component.b().a(new v(component, runtime));
    }

    static Set access$1300(Set providers) {
        Set values = new HashSet<>();
        for (s provider : (Set<s>) providers) {
            values.add(provider.get());
        }
        return Collections.unmodifiableSet(values);
    }

    /**
     * Maps each type from c() of every component with g() true to that component's provider. When
     * two components declare the same type, the one visited last in HashMap order wins.
     */
    private void a() {
        for (Map.Entry entry : this.a.entrySet()) {
            d_2 component = (d_2) entry.getKey();
            if (component.g()) {
                s provider = (s) entry.getValue();
                Iterator it = component.c().iterator();
                while (it.hasNext()) {
                    this.b.put((Class) it.next(), provider);
                }
            }
        }
        // Must run after b is filled, or every required dependency would look unsatisfied.
        c();
    }

    /**
     * Groups the providers of components with g() false by each type they declare. Each group
     * becomes one provider that yields a set.
     */
    private void b() {
        Map providersByType = new HashMap<>();
        for (Map.Entry entry : this.a.entrySet()) {
            d_2 component = (d_2) entry.getKey();
            if (!component.g()) {
                s provider = (s) entry.getValue();
                Iterator it = component.c().iterator();
                while (it.hasNext()) {
                    Class type = (Class) it.next();
                    if (!providersByType.containsKey(type)) {
                        providersByType.put(type, new HashSet<>());
                    }
                    ((Set) providersByType.get(type)).add(provider);
                }
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) providersByType.entrySet()) {
            this.c.put((Class) entry.getKey(), new s<>(j.a((Set) entry.getValue())));
        }
    }

    private void c() {
        for (d_2<?> component : this.a.keySet()) {
            for (n dependency : component.a()) {
                // Only dependencies with c() true are checked, and only against b; the set
                // providers in c are not consulted.
                if (dependency.c() && !this.b.containsKey(dependency.a())) {
                    throw new t(String.format("Unsatisfied dependency for component %s: %s", component, dependency.a()));
                }
            }
        }
    }

    /**
     * Calls get() on the providers of components with e() true, and of components with f() true
     * when in the foreground. Events queued on the bus are released only after this.
     */
    public void a(boolean appInForeground) {
        for (Map.Entry entry : this.a.entrySet()) {
            d_2 component = (d_2) entry.getKey();
            s provider = (s) entry.getValue();
            if (component.e() || (component.f() && appInForeground)) {
                provider.get();
            }
        }
        this.d.a();
    }

    @Override
    public <T> b.b.c.g.a_2<T> c(Class<T> type) {
        u.a(type, "Null interface requested.");
        // Gives null for a type no component with g() true declares.
        return (b.b.c.g.a_2<T>) this.b.get(type);
    }

    @Override
    public <T> b.b.c.g.a_2<Set<T>> d(Class<T> type) {
        s provider = this.c.get(type);
        if (provider != null) {
            return provider;
        }
        return (b.b.c.g.a_2<Set<T>>) (b.b.c.g.a_2) e;
    }
}
