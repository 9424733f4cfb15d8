package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class r implements b.b.c.e.d_2, b.b.c.e.c_2 {

    private final Executor defaultExecutor;
    private final Map<Class<?>, ConcurrentHashMap<b.b.c.e.b_2<Object>, Executor>> handlerMap = new HashMap<>();
    private Queue<b.b.c.e.a_2<?>> pendingEvents = new ArrayDeque<>();

    r(Executor executor) {
        this.defaultExecutor = executor;
    }

    static void deliver(Map.Entry entry, b.b.c.e.a_2 event) {
        ((b.b.c.e.b_2) entry.getKey()).a(event);
    }

    private synchronized Set<Map.Entry<b.b.c.e.b_2<Object>, Executor>> getHandlers(b.b.c.e.a_2<?> event) {
        Map<b.b.c.e.b_2<Object>, Executor> handlers = this.handlerMap.get(event.b());
        if (handlers == null) {
            return Collections.emptySet();
        } else {
            return handlers.entrySet();
        }
    }

    void publishPendingEvents() {
        Queue<b.b.c.e.a_2<?>> pending = null;
        synchronized (this) {
            if (this.pendingEvents != null) {
                pending = this.pendingEvents;
                this.pendingEvents = null;
            }
        }

        // events queued before this call are published once, outside the lock
        if (pending != null) {
            Iterator<b.b.c.e.a_2<?>> iterator = pending.iterator();
            while (iterator.hasNext()) {
                this.a(iterator.next());
            }
        }
    }

    public void a(b.b.c.e.a_2<?> event) {
        u.a(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }

        for (Map.Entry<b.b.c.e.b_2<Object>, Executor> subscriber : this.getHandlers(event)) {
            Executor executor = subscriber.getValue();
            executor.execute(EventDelivery.create(subscriber, event));
        }
    }

    @Override
    public <T> void a(Class<T> type, b.b.c.e.b_2<? super T> handler) {
        this.a(type, this.defaultExecutor, handler);
    }

    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, b.b.c.e.b_2<? super T> handler) {
        u.a(type);
        u.a(handler);
        u.a(executor);
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap<>());
        }

        ((ConcurrentHashMap) this.handlerMap.get(type)).put(handler, executor);
    }
}
