/*
 * Tests the component runtime l. The helpers build an l from d_2 components with a same-thread
 * executor. The tests check that required dependencies are resolved by type and that a single
 * component's value is made once. They also check that set contributions merge, that missing or
 * cyclic required dependencies are rejected when the runtime is built, and that events published
 * before start are held until it.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class ComponentRuntimeTest {

    static class Engine {
    }

    static class Car {
        final Engine engine;

        Car(Engine engine) {
            this.engine = engine;
        }
    }

    /**
     * Every listed class becomes a required dependency; each component is LAZY and provides
     * exactly one type.
     */
    private static <T> d_2<T> component(Class<T> type, boolean single, g<T> factory, Class<?>... required) {
        Set<n> dependencies = new HashSet<>();
        for (Class<?> dependency : required) {
            dependencies.add(new n(dependency, true));
        }
        return new d_2<>(Collections.<Class<? super T>>singleton(type), dependencies, d_2.LAZY, single, factory);
    }

    private static l runtime(d_2<?>... components) {
        // Runnable::run runs event delivery on the calling thread, so tests can assert right after
        // publishing; the single registrar lambda hands over the given components.
        return new l(Runnable::run, Collections.singletonList(() -> Arrays.asList(components)));
    }

    @Test
    public void registrarComponentGetsItsRequiredDependencyByType() {
        Engine engine = new Engine();
        l runtime = runtime(component(Car.class, true, container -> new Car(container.a(Engine.class)), Engine.class),
                d_2.a(engine, Engine.class));

        Car car = runtime.c(Car.class).get();
        assertSame(engine, car.engine);
        // A second request returns the same Car, so the single component's factory ran once.
        assertSame(car, runtime.c(Car.class).get());
    }

    @Test
    public void setContributionsComeBackAsOneSet() {
        l runtime = runtime(component(String.class, false, container -> "a"),
                component(String.class, false, container -> "b"));

        assertEquals(new HashSet<>(Arrays.asList("a", "b")), runtime.d(String.class).get());
        // A type no component contributes to yields an empty set rather than null.
        assertTrue(runtime.d(Integer.class).get().isEmpty());
    }

    @Test
    public void missingOrCyclicRequiredDependenciesAreRejected() {
        try {
            // The failure is thrown while the runtime is being built, before any value is
            // requested.
            runtime(component(Car.class, true, container -> new Car(null), Engine.class));
            fail("missing dependency accepted");
        } catch (t expected) {
            assertTrue(expected.getMessage().contains("Unsatisfied dependency"));
        }
        try {
            // Car requires Engine and Engine requires Car, so neither can be removed as
            // unrequired, and the cycle check reports both.
            runtime(component(Car.class, true, container -> new Car(null), Engine.class),
                    component(Engine.class, true, container -> new Engine(), Car.class));
            fail("cycle accepted");
        } catch (t expected) {
            assertTrue(expected.getMessage().contains("cycle"));
        }
    }

    @Test
    public void eventsPublishedBeforeStartArriveOnlyAfterIt() {
        // No components are registered; the subscriber and the publisher used below come from the
        // runtime itself.
        l runtime = runtime();
        List<String> received = new ArrayList<>();
        runtime.c(b.b.c.e.d_2.class).get().a(String.class, event -> received.add(event.a()));

        runtime.c(b.b.c.e.c_2.class).get().a(new b.b.c.e.a_2<>(String.class, "early"));
        assertTrue(received.isEmpty());

        // Starting the runtime delivers the held "early" event; events published afterwards arrive
        // at once.
        runtime.a(false);
        assertEquals(Collections.singletonList("early"), received);
        runtime.c(b.b.c.e.c_2.class).get().a(new b.b.c.e.a_2<>(String.class, "late"));
        assertEquals(Arrays.asList("early", "late"), received);
    }
}
