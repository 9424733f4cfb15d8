package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks the required dependencies among components for cycles.
 */
final class CycleDetector {

    private CycleDetector() {
    }

    /**
     * Throws t naming the components left in a cycle, when the components' required dependencies
     * on each other's types form one.
     */
    static void detect(List<d_2<?>> components) {
        Map<Class<?>, Set<d_2<?>>> providers = new HashMap<>();
        for (d_2<?> component : components) {
            for (Class<?> type : component.c()) {
                providers.computeIfAbsent(type, key -> new HashSet<>()).add(component);
            }
        }
        // each component points at the components that provide what it requires
        Map<d_2<?>, Set<d_2<?>>> requires = new HashMap<>();
        Map<d_2<?>, Integer> requiredBy = new HashMap<>();
        for (d_2<?> component : components) {
            requires.put(component, new HashSet<>());
            requiredBy.putIfAbsent(component, 0);
        }
        for (d_2<?> component : components) {
            for (n dependency : component.a()) {
                if (dependency.c() && providers.containsKey(dependency.a())) {
                    for (d_2<?> provider : providers.get(dependency.a())) {
                        if (requires.get(component).add(provider)) {
                            requiredBy.merge(provider, 1, Integer::sum);
                        }
                    }
                }
            }
        }
        // remove components that nothing left requires; any that remain lie on a cycle
        Deque<d_2<?>> free = new ArrayDeque<>();
        for (Map.Entry<d_2<?>, Integer> entry : requiredBy.entrySet()) {
            if (entry.getValue() == 0) {
                free.add(entry.getKey());
            }
        }
        while (!free.isEmpty()) {
            d_2<?> component = free.poll();
            requiredBy.remove(component);
            for (d_2<?> provider : requires.get(component)) {
                if (requiredBy.merge(provider, -1, Integer::sum) == 0) {
                    free.add(provider);
                }
            }
        }
        if (!requiredBy.isEmpty()) {
            throw new t("Dependency cycle detected: " + new ArrayList<>(requiredBy.keySet()));
        }
    }
}
