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

    private final Executor c;
    private final Map<Class<?>, ConcurrentHashMap<b.b.c.e.b_2<Object>, Executor>> a = new HashMap<>();
    private Queue<b.b.c.e.a_2<?>> b = new ArrayDeque<>();

    r(Executor executor) {
        this.c = executor;
    }

    static void access$1200(Map.Entry entry, b.b.c.e.a_2 event) {
        ((b.b.c.e.b_2) entry.getKey()).a(event);
    }

    private synchronized Set<Map.Entry<b.b.c.e.b_2<Object>, Executor>> b(b.b.c.e.a_2<?> event) {
        Map<b.b.c.e.b_2<Object>, Executor> handlers = this.a.get(event.b());
        if (handlers == null) {
            return Collections.emptySet();
        } else {
            return handlers.entrySet();
        }
    }

    void a() {
        Queue pending = null;
        synchronized (this) {
            if (this.b != null) {
                pending = this.b;
                this.b = null;
            }
        }

        // events queued before this call are published once, outside the lock
        if (pending != null) {
            Iterator iterator = pending.iterator();
            while (iterator.hasNext()) {
                this.a((b.b.c.e.a_2) iterator.next());
            }
        }
    }

    public void a(b.b.c.e.a_2<?> event) {
        u.a(event);
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }

        for (Map.Entry<b.b.c.e.b_2<Object>, Executor> subscriber : this.b(event)) {
            Executor executor = subscriber.getValue();
            executor.execute(q.a(subscriber, event));
        }
    }

    @Override
    public <T> void a(Class<T> type, b.b.c.e.b_2<? super T> handler) {
        this.a(type, this.c, handler);
    }

    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, b.b.c.e.b_2<? super T> handler) {
        u.a(type);
        u.a(handler);
        u.a(executor);
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap<>());
        }

        ((ConcurrentHashMap) this.a.get(type)).put(handler, executor);
    }
}
